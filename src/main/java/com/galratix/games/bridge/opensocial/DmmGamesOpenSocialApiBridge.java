/*
 * Turns a JSON command into a call on one OpenSocial API interpreter and returns that
 * interpreter's JSON string. Gson parses a string or JsonObject into a parameter object, which the
 * third overload resolves: it builds an OAuth consumer when an oauth block is present, maps
 * apiName to a supported API and creates a new interpreter for it. In the two parsing overloads, a
 * parse failure becomes a format-error result and any other throwable becomes an error result, so
 * problems with the command come back as JSON. Every call shares one Gson instance and one
 * single-thread executor, which is handed to each interpreter.
 */
package com.galratix.games.bridge.opensocial;

import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.galratix.games.bridge.opensocial.error.DmmGamesOpenSocialApiNotImplementationException;
import com.galratix.games.bridge.opensocial.executor.DmmGamesOpenSocialApiBridgeCommandInterpreter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opensocialのapiを（人・アクティビティに対する）取得/更新系のapiに対するShellブリッジです
 *
 * 利用するには必ずspecification.jsonを参照する必要があります。
 *
 */
public class DmmGamesOpenSocialApiBridge {

	private static final Gson gson = new Gson();
	/**
	 * A single worker thread shared by all bridge calls and passed to every interpreter, so any
	 * tasks submitted to it run one at a time.
	 */
	private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Not instantiable; only the static entry points are used.
	 */
	private DmmGamesOpenSocialApiBridge() {
	}

	/**
	 * Opensocialの取得/更新系ブリッジコマンド実行エンドポイントです。
	 * specification.jsonを参照してください。
	 *
	 * @param commandJson
	 * 正しいフォーマットに沿ったcommandJson文字列
	 * <br>このパラメーターをJsonとして解釈出来ない場合、フォーマットエラーのErrorJsonを返します。
	 *
	 * @return
	 * 成功時は各apiブリッジの返却文字列
	 * <br>失敗時は発生したException由来のErrorJsonが返ります。
	 *
	 */
	public static String execute(String commandJson) {
		DmmGamesOpenSocialApiBridgeParameter apiBridgeParameter;
		try {
			apiBridgeParameter = gson.fromJson(commandJson, DmmGamesOpenSocialApiBridgeParameter.class);
		} catch (Throwable e) {
			// The parse exception's own detail is dropped in favour of a fixed message; a null or
			// empty string makes Gson return null instead, which fails in the next step and is
			// reported as a generic error.
			return gson
					.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeJsonFormatException("Illegal Json format.")));
		}
		try {
			return execute(apiBridgeParameter);
		} catch (Throwable e) {
			// Catches everything from resolution and execution, such as a null parameter object,
			// and serialises it as an error result.
			return gson.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

	/**
	 * {@link DmmGamesOpenSocialApiBridge#execute(String)}のJsonObject版です。
	 */
	public static String execute(JsonObject commandJson) {
		DmmGamesOpenSocialApiBridgeParameter apiBridgeParameter;
		try {
			apiBridgeParameter = gson.fromJson(commandJson, DmmGamesOpenSocialApiBridgeParameter.class);
		} catch (Throwable e) {
			return gson
					.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeJsonFormatException("Illegal Json format.")));
		}
		try {
			return execute(apiBridgeParameter);
		} catch (Throwable e) {
			return gson.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

	/**
	 * Unlike the parsing overloads this one has no catch, so a null parameter or a failure while
	 * creating the consumer propagates to its caller.
	 */
	public static String execute(DmmGamesOpenSocialApiBridgeParameter apiBridgeParameter) {
		DmmOpenSocialApiOAuthConsumer consumer = apiBridgeParameter.getOauthModel() == null
				? null
				: apiBridgeParameter.getOauthModel().createConsumer();

		// An empty endpoint string is normalised to null, so interpreters only need to handle one
		// unset value.
		String endpoint = StringUtil.isEmpty(apiBridgeParameter.getEndpoint()) ? null : apiBridgeParameter.getEndpoint();

		DmmGamesOpenSocialApiBridgeSupportedApi apiName = apiBridgeParameter.getApiName();
		// Null covers both a missing and an unrecognised apiName; for example "foo" yields the
		// message apiName : "foo" is not implemented.
		if (apiName == null) {
			// 該当するapiブリッジがない場合、エラーを返します。
			return gson.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesOpenSocialApiNotImplementationException("apiName : \""
					+ apiBridgeParameter.getRawCommand() + "\" is not implemented.")));
		}
		DmmGamesOpenSocialApiBridgeCommandInterpreter commandExecutor = apiName.newExecutor();
		// newExecutor returns null when the interpreter class cannot be instantiated.
		if (commandExecutor == null) {
			// 該当するapiブリッジがない場合、エラーを返します。
			return gson.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesOpenSocialApiNotImplementationException("apiName : \""
					+ apiBridgeParameter.getRawCommand() + "\" is not implemented.")));
		}
		// is2Legged is a Boolean taken from the JSON and may be null when the key is absent.
		return commandExecutor.execute(consumer, apiBridgeParameter.is2Legged(), endpoint, apiBridgeParameter.getParams(), executorService);
	}

}
