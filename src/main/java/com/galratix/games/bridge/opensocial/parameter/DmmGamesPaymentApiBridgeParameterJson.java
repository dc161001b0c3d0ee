package com.galratix.games.bridge.opensocial.parameter;

import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.google.gson.annotations.SerializedName;

/**
 * "params" of the payment command: with "paymentId" it looks a payment up, without it it creates
 * the payment described by "payment", e.g. {"guid":"@me","selector":"@self","appId":"123",
 * "payment":{"callbackUrl":"...","finishPageUrl":"...","message":"...","paymentItems":[{"itemId":"1",
 * "itemName":"...","unitPrice":100,"quantity":1}]}}.
 */
public class DmmGamesPaymentApiBridgeParameterJson {

	@SerializedName("guid")
	private String guid;

	@SerializedName("selector")
	private String selector;

	@SerializedName("appId")
	private String appId;

	/**
	 * When non-empty the interpreter sets it, turning the call into a lookup of that payment.
	 */
	@SerializedName("paymentId")
	private String paymentId;

	/**
	 * Read straight into the API's request model, so its JSON names (callbackUrl, paymentItems, …)
	 * must match that model's fields.
	 */
	@SerializedName("payment")
	private DmmGamesPaymentApi.Request.Model payment;

	public String getGuid() {
		return guid;
	}

	public String getSelector() {
		return selector;
	}

	public String getAppId() {
		return appId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public DmmGamesPaymentApi.Request.Model getPayment() {
		return payment;
	}
}
