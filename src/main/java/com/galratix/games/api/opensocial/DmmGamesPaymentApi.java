/*
 * Builds one openSocial payment call: the Builder collects guid, selector, app id and either a
 * payment id or a Request.Model, and buildInternal turns them into a Request. The Request
 * constructor picks the HTTP method. With a payment id it issues a GET for that payment and sends
 * no body. Without one it POSTs the Request.Model, which carries the Item list. On the way back,
 * Response.get unwraps the parsed JSON to the Model nested under its "entry" key.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalConsumerStateException;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * openSocial Payment API
 *
 */
public class DmmGamesPaymentApi {

	/**
	 * Private so the class only serves as a holder for its nested types.
	 */
	private DmmGamesPaymentApi() {

	}

	// Response
	/**
	 * Response Wrapper
	 *
	 */
	public static class Response extends DmmGamesOpenSocialApi.Response<Response.Model> {

		public Response() {
			super(Model.class);
		}

		@Override
		public Model get() {
			// The base result is only an outer wrapper whose own fields stay unset; the real
			// payment data sits in its nested entry, so callers receive that inner Model, or null
			// when no model or no entry was parsed.
			final Model model = super.get();
			return model == null ? null : model.getEntry();
		}

		public static class Model {

			@SerializedName("paymentId")
			private String paymentId;
			@SerializedName("appId")
			private String appId;
			@SerializedName("userId")
			private String userId;
			@SerializedName("status")
			private int status;
			@SerializedName("transactionUrl")
			private String transactionUrl;
			@SerializedName("message")
			private String message;
			@SerializedName("orderedTime")
			private String orderedTime;
			@SerializedName("executedTime")
			private String executedTime;
			@SerializedName("paymentItems")
			private List<Item> paymentItems = new ArrayList<Item>();

			/**
			 * Same Model type nested one level down; only this inner instance is handed out by
			 * Response.get.
			 */
			@SerializedName("entry")
			private Model entry;

			public String getPaymentId() {
				return paymentId;
			}

			public String getAppId() {
				return appId;
			}

			public String getUserId() {
				return userId;
			}

			public int getStatus() {
				return status;
			}

			public String getTransactionUrl() {
				return transactionUrl;
			}

			public Model setTransactionUrl(final String transactionUrl) {
				this.transactionUrl = transactionUrl;
				return this;
			}

			public String getMessage() {
				return message;
			}

			public Model setMessage(final String message) {
				this.message = message;
				return this;
			}

			/**
			 * Returns a copy, so changes to the returned list do not reach the model.
			 */
			public List<Item> getPaymentItems() {
				return new ArrayList<Item>(paymentItems);
			}

			public String getOrderedTime() {
				return orderedTime;
			}

			public String getExecutedTime() {
				return executedTime;
			}

			private Model getEntry() {
				return entry;
			}

		}

	}

	/**
	 * The Request constructor checks the payment id first: once it is set the request becomes a
	 * GET and any request model given here is dropped.
	 */
	public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

		private String paymentId;
		private Request.Model model;

		@Override
		protected Request buildInternal() {
			return new Request(this);
		}

		public String getPaymentId() {
			return paymentId;
		}

		public Builder setPaymentId(final String paymentId) {
			this.paymentId = paymentId;
			return this;
		}

		public Request.Model getRequestModel() {
			return model;
		}

		public Builder setRequestModel(final Request.Model model) {
			this.model = model;
			return this;
		}

		/**
		 * These overrides only delegate to the base builder, typed to return this Builder so calls
		 * can be chained.
		 */
		@Override
		public String getGuid() {
			return super.getGuid();
		}

		@Override
		public Builder setGuid(final String guid) {
			return super.setGuid(guid);
		}

		@Override
		public DmmGamesOpenSocialSelector getSelector() {
			return super.getSelector();
		}

		@Override
		public Builder setSelector(final DmmGamesOpenSocialSelector selector) {
			return super.setSelector(selector);
		}

		@Override
		public Builder setAppId(final String appId) {
			return super.setAppId(appId);
		}

		@Override
		public String getAppId() {
			return super.getAppId();
		}

	}

	public static class Request extends DmmGamesOpenSocialApi.Request<Response> {

		private final Model requestData;
		private final String paymentId;
		private final Method method;

		private Request(final Builder builder) {
			super(Response.class, builder);
			this.paymentId = builder.paymentId;
			// A non-null payment id means a lookup of that payment, so the body is discarded; a
			// null id means creating a payment, so the builder's model becomes the POST body.
			this.requestData = paymentId == null ? builder.model : null;
			this.method = paymentId == null ? Method.POST : Method.GET;
		}

		@Override
		protected Method getHttpMethod() {
			return method;
		}

		@Override
		protected void validate() {
			// Checks run in order and the first missing value throws, so a request lacking both
			// guid and app id reports only the guid.
			super.validate();
			if (getGuid() == null) {

				throw new OpenSocialApiIllegalParameterException("Guid must be set.");

			} else if (getSelector() == null) {

				throw new OpenSocialApiIllegalParameterException("Selector must be set.");

			} else if (getAppId() == null) {

				throw new OpenSocialApiIllegalParameterException("App ID must be set.");

			} else if (method == Method.GET && paymentId == null) {

				throw new OpenSocialApiIllegalParameterException("Payment ID must be set.");

			} else if (method == Method.POST && requestData == null) {

				throw new OpenSocialApiIllegalParameterException("Payment Data must be set.");

			} else if (method == Method.POST && !consumer.isTokenAndTokenSecretSet()) {

				throw new OpenSocialApiIllegalConsumerStateException("This API does not support execution without Token or Token Secret.");

			}
		}

		@Override
		protected String getUrlPath() {
			// Example: guid g, a selector whose string value is s, app id a and payment id 7 give
			// /payment/g/s/a/7; without a payment id the path ends at /a.
			return "/payment/" + getGuid() + "/" + getSelector().getStringValue() + "/" + getAppId() + (paymentId != null ? ("/" + paymentId) : "");
		}

		@Override
		protected Object getBodyModel() {
			// Null for GET, since the constructor clears the body in that case.
			return requestData;
		}

		/**
		 * POST body for a new payment; its item list starts empty and only grows through the add
		 * methods.
		 */
		public static class Model {

			@SerializedName("finishPageUrl")
			private String finishPageUrl;
			@SerializedName("callbackUrl")
			private String callbackUrl;
			@SerializedName("message")
			private String message;
			@SerializedName("paymentItems")
			private List<Item> paymentItems = new ArrayList<Item>();

			public String getCallbackUrl() {
				return callbackUrl;
			}

			public Model setCallbackUrl(final String callbackUrl) {
				this.callbackUrl = callbackUrl;
				return this;
			}

			public String getFinishPageUrl() {
				return finishPageUrl;
			}

			public Model setFinishPageUrl(final String finishPageUrl) {
				this.finishPageUrl = finishPageUrl;
				return this;
			}

			public String getMessage() {
				return message;
			}

			public Model setMessage(final String message) {
				this.message = message;
				return this;
			}

			public Model addItem(final Item item) {
				// A null item is ignored rather than stored.
				if (item != null) {
					this.paymentItems.add(item);
				}
				return this;
			}

			public Model addItems(final Collection<Item> items) {
				if (items != null) {
					// The collection is appended as a whole, so null elements inside it are kept,
					// unlike the varargs overload.
					this.paymentItems.addAll(items);
				}
				return this;
			}

			public Model addItems(final Item... items) {
				if (items != null) {
					for (final Item item : items) {
						// Each element goes through addItem, so null elements are skipped one by
						// one.
						addItem(item);
					}
				}
				return this;
			}

			public List<Item> getPaymentItems() {
				return new ArrayList<Item>(paymentItems);
			}

		}

	}

	/**
	 * Line item used by both the request body and the parsed response; unitPrice and quantity are
	 * 0 when never set or absent from the JSON.
	 */
	public static class Item {

		@SerializedName("itemId")
		private String itemId;
		@SerializedName("itemName")
		private String itemName;
		@SerializedName("unitPrice")
		private int unitPrice;
		@SerializedName("quantity")
		private int quantity;
		@SerializedName("imageUrl")
		private String imageUrl;
		@SerializedName("description")
		private String description;

		public String getItemId() {
			return itemId;
		}

		public Item setItemId(final String itemId) {
			this.itemId = itemId;
			return this;
		}

		public String getItemName() {
			return itemName;
		}

		public Item setItemName(final String itemName) {
			this.itemName = itemName;
			return this;
		}

		public int getUnitPrice() {
			return unitPrice;
		}

		public Item setUnitPrice(final int unitPrice) {
			this.unitPrice = unitPrice;
			return this;
		}

		public int getQuantity() {
			return quantity;
		}

		public Item setQuantity(final int quantity) {
			this.quantity = quantity;
			return this;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public Item setImageUrl(final String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public String getDescription() {
			return description;
		}

		public Item setDescription(final String description) {
			this.description = description;
			return this;
		}

	}

}
