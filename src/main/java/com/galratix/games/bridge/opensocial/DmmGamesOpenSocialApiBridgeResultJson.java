/*
 * Serialisable result of a bridge call, built on the base result that carries the SDK version and
 * any error. The single-response constructor records the HTTP error, then either the network-error
 * flag or the HTTP status; the two-argument constructor delegates to it and then adds raw body,
 * body flag, parsed model and headers. The throwable constructor produces an error-only result.
 */
package com.galratix.games.bridge.opensocial;

import com.galratix.games.api.opensocial.DmmGamesOpenSocialApi;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.galratix.games.bridge.basement.DmmGamesErrorJson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.util.StringUtil;

import java.util.List;
import java.util.Map;

public class DmmGamesOpenSocialApiBridgeResultJson<T> extends DmmGamesBridgeResultJson {

	/**
	 * Static and mutable: it is read when each result is constructed, so setSdkVersion affects
	 * only results created afterwards, across all instances.
	 */
	private static String SDK_VERSION = "undefined";

	@Expose
	@SerializedName("httpStatus")
	private Integer statusCode;

	@Expose
	@SerializedName("isNetworkErrorOccurred")
	private boolean isNetworkErrorOccurred;

	@Expose
	@SerializedName("responseHeaders")
	private Map<String, List<String>> headers;

	@Expose
	@SerializedName("hasBody")
	private boolean hasBody;

	@Expose
	@SerializedName("rawBody")
	private String rawBody;

	@Expose
	@SerializedName("response")
	private T responseModel;

	public static void setSdkVersion(String sdkVersion) {
		SDK_VERSION = sdkVersion;
	}

	public DmmGamesOpenSocialApiBridgeResultJson(DmmGamesOpenSocialApi.Response response, T responseModel) {
		// Runs the error and status handling first; even after a network error, the lines below
		// still copy body and headers when the response is non-null.
		this(response);

		if (response == null) {
			return;
		}

		rawBody = response.getRawBody();
		hasBody = !StringUtil.isEmpty(rawBody);
		this.responseModel = responseModel;

		headers = response.getResponseHeaders();
	}

	public DmmGamesOpenSocialApiBridgeResultJson(DmmGamesHttp.Response response) {
		super(SDK_VERSION);

		if (response == null) {
			return;
		}

		// When both an error and a network error are present, setError is called twice and the
		// network error is set last.
		if (response.getError() != null) {
			setError(new DmmGamesErrorJson(response.getError()));
		}

		isNetworkErrorOccurred = response.getNetworkError() != null;
		if (isNetworkErrorOccurred) {
			// ネットワークエラーの場合
			setError(new DmmGamesErrorJson(response.getNetworkError()));
			return;
		} else {
			statusCode = response.getHttpStatus();
		}
	}

	public DmmGamesOpenSocialApiBridgeResultJson(Throwable e) {
		super(SDK_VERSION, e);
	}

	/**
	 * Null when no status was recorded, for example after a network error or on an
	 * exception-only result.
	 */
	public Integer getStatusCode() {
		return statusCode;
	}

	public boolean isNetworkErrorOccurred() {
		return isNetworkErrorOccurred;
	}

	public boolean isHasBody() {
		return hasBody;
	}

	public String getRawBody() {
		return rawBody;
	}

	public Map<String, List<String>> getHeaders() {
		return this.headers;
	}

	public T getResponseModel() {
		return this.responseModel;
	}
}
