/*
 * Posts a message through the OpenSocial messages endpoint. A Builder collects the sender GUID, a
 * message collection ID and a Model, and build() creates the Request and runs validate(). The
 * inherited request flow then sends the Model as a JSON body with POST to the base URL plus
 * "/messages/{guid}/{msgCollId}". The Model creates its recipient and URL lists only on first add,
 * so lists never added to stay null and Gson leaves them out of the body. The reply is not parsed;
 * Response keeps only the raw body text.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * DMM GAMES MESSAGE API
 */
public class DmmGamesMessageApi {

    /**
     * Constructor
     * <p/>
     * privateにしてコンストラクタを隠蔽する。
     */
    private DmmGamesMessageApi() {
    }

    /**
     * MESSAGE投稿レスポンスクラス
     */
    public static class Response extends DmmGamesHttp.Response {

        /**
         * Holds the whole reply text; stays null until parse has run.
         */
        private String rawBody;

        /**
         * {@link DmmGamesHttp.Response#parse(ResponseBody)} of Override
         * <p/>
         * @param body {@link ResponseBody}
         * <p/>
         * @throws Throwable {@link Throwable}
         */
        @Override
        protected void parse(ResponseBody body) throws Throwable {
            // string() reads the entire body at once, and nothing here turns it into a model,
            // unlike the generic JSON Response of the OpenSocial base class.
            this.rawBody = body.string();
        }

        /**
         * レスポンス文字列を取得します。
         * <p/>
         * @return {@link String} レスポンス文字列
         */
        public String getRawBody() {
            return this.rawBody;
        }
    }

    /**
     * リクエストクラス
     */
    public static class Request extends DmmGamesOpenSocialApi.Request<Response> {

        /**
         * Message to send; getBodyModel hands it to the base class, which serializes it to UTF-8
         * JSON with Gson.
         */
        private final Model model;

        private final String msgCollId;

        /**
         * Constructor
         * <p/>
         * @param builder Builder
         */
        private Request(Builder builder) {
            // The base constructor copies guid, selector, appId and headers from the builder and
            // takes a clone of its consumer, so only the message-specific fields are read here.
            super(Response.class, builder);

            this.model = builder.model;
            this.msgCollId = builder.msgCollId;
        }

        /**
         * {@link DmmGamesHttp.Request#getUrlPath()} of Override
         * <p/>
         * @return {@link String} パス
         */
        @Override
        protected String getUrlPath() {
            // With guid "g1" and msgCollId "c1" this yields "/messages/g1/c1", which the base
            // getUrl appends to the base URL; getUrl runs validate first, so neither part is null
            // here.
            return "/messages/" + getGuid() + "/" + this.msgCollId;
        }

        /**
         * {@link DmmGamesHttp.Request#getHttpMethod()} of POST
         * <p/>
         * @return {@link Method} POST
         */
        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void validate() {
            // The base check throws when no OAuth consumer is set, so that failure is reported
            // before the message-specific ones below.
            super.validate();

            if (this.getGuid() == null) {
                throw new OpenSocialApiIllegalParameterException("Guid must be set.");
            }

            if (this.msgCollId == null) {
                throw new OpenSocialApiIllegalParameterException(
                    "Message Collection ID must be set.");
            }

            if (this.model == null) {
                throw new OpenSocialApiIllegalParameterException("Message must be set.");
            }
        }

        /**
         * {@link Request#getBodyModel()} of Override <br>
         * <p/>
         * @return ボディに出力するモデルを返します。
         */
        @Override
        protected Object getBodyModel() {
            return this.model;
        }

        /**
         * JSON body of the message: Gson writes title, body and recipients under the given names,
         * skips the transient lock objects and leaves out null fields.
         */
        public static class Model {
            @SerializedName("title")
            private String title;

            @SerializedName("body")
            private String body;

            @SerializedName("recipients")
            private List<String> recipients;

            /**
             * Has no SerializedName, so Gson writes it under its field name "urls"; stays null
             * until a Url is added.
             */
            private List<Url> urls;

            /** 受信者のRead/Write権をロックするオブジェクト */
            private final transient Object recipientsLocker = new Object();

            /** URLのRead/Write権をロックするオブジェクト */
            private final transient Object urlsLocker = new Object();

            public String getTitle() {
                return this.title;
            }

            public Model setTitle(String title) {
                this.title = title;
                return this;
            }

            public String getBody() {
                return this.body;
            }

            public Model setBody(String body) {
                this.body = body;
                return this;
            }

            public List<String> getRecipients() {
                return this.recipients;
            }

            public List<Url> getUrls() {
                return this.urls;
            }

            /**
             * Creates the recipient list on first add; the null check and creation run under
             * recipientsLocker so concurrent first adds share one list.
             */
            private void instantiationRecipientArrayIfNeeded() {
                synchronized (this.recipientsLocker) {
                    if (this.recipients == null) {
                        this.recipients = new ArrayList<String>();
                    }
                }
            }

            /**
             * 送信対象を追加する。
             * <p/>
             * @param recipient 送信対象のGUID
             * <p/>
             * @return this
             */
            public Model addRecipient(String recipient) {
                // A null recipient is ignored, so it neither enters the list nor causes the list
                // to be created.
                if (recipient == null) {
                    return this;
                }

                instantiationRecipientArrayIfNeeded();

                this.recipients.add(recipient);

                return this;
            }

            /**
             * 送信対象を複数同時に追加する。
             * <p/>
             * @param recipients 送信対象のGUID
             * <p/>
             * @return this
             */
            public Model addRecipients(String... recipients) {
                if (recipients == null) {
                    return this;
                }

                // Each element goes through addRecipient, so null entries in the array are
                // skipped; for example ("a", null, "b") adds two recipients.
                for (String recipient : recipients) {
                    addRecipient(recipient);
                }

                return this;
            }

            /**
             * 送信対象を複数同時に追加する。
             * <p/>
             * @param recipients 送信対象のGUID
             * <p/>
             * @return this
             */
            public Model addRecipients(Collection<String> recipients) {
                // An empty collection leaves recipients untouched, possibly null; a non-empty one
                // is appended as it is, null elements included.
                if (recipients == null || recipients.size() <= 0) {
                    return this;
                }

                instantiationRecipientArrayIfNeeded();

                this.recipients.addAll(recipients);

                return this;
            }

            private void instantiationUrlArrayIfNeeded() {
                synchronized (this.urlsLocker) {
                    if (this.urls == null) {
                        this.urls = new ArrayList<Url>();
                    }
                }
            }

            /**
             * Same rules as addRecipient: a null Url is ignored and the list is created on the
             * first real add.
             */
            public Model addUrl(Url url) {
                if (url == null) {
                    return this;
                }

                instantiationUrlArrayIfNeeded();

                this.urls.add(url);

                return this;
            }

            public Model addUrls(Url... urls) {
                if (urls == null) {
                    return this;
                }

                for (Url url : urls) {
                    addUrl(url);
                }

                return this;
            }

            /**
             * Like addRecipients(Collection): empty input changes nothing, otherwise every element
             * is appended without a null check.
             */
            public Model addUrls(Collection<Url> urls) {
                if (urls == null || urls.size() <= 0) {
                    return this;
                }

                instantiationUrlArrayIfNeeded();

                this.urls.addAll(urls);

                return this;
            }

            /**
             * One link entry of the message, serialized as an object with "value" and "type" keys.
             */
            public static class Url {
                @SerializedName("value")
                private String value;

                @SerializedName("type")
                private String type;

                public String getValue() {
                    return this.value;
                }

                public Url setValue(String value) {
                    this.value = value;
                    return this;
                }

                public String getType() {
                    return this.type;
                }

                public Url setType(String type) {
                    this.type = type;
                    return this;
                }
            }
        }
    }

    /**
     * Collects the message fields; the base build() calls buildInternal and then validate, so a
     * missing guid, collection ID or model fails there with
     * OpenSocialApiIllegalParameterException.
     */
    public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

        /** メッセージコレクションID */
        private String msgCollId;

        /** 送信データ */
        private Request.Model model;

        /**
         * {@inheritDoc}
         *
         * @return Request
         */
        @Override
        protected Request buildInternal() {
            // The only caller of the private Request constructor in this file.
            return new Request(this);
        }

        /**
         * メッセージコレクションIDを取得します。
         * <p/>
         * @return メッセージコレクションID
         */
        public String getMsgCollId() {
            return this.msgCollId;
        }

        /**
         * メッセージコレクションIDを設定します。<br>
         * <p/>
         * @param msgCollId メッセージコレクションID
         * <p/>
         * @return this
         */
        public Builder setMsgCollId(String msgCollId) {
            this.msgCollId = msgCollId;
            return this;
        }

        /**
         * 送信データを取得します。
         * <p/>
         * @return 送信データ
         */
        public Request.Model getMessageModel() {
            return this.model;
        }

        /**
         * 送信データを設定します。 <br>
         * <p/>
         * @param model 送信データ
         * <p/>
         * @return this
         */
        public Builder setMessageModel(Request.Model model) {
            // Request keeps this same reference, so changes made to the model after build() still
            // reach the JSON body when it is serialized.
            this.model = model;
            return this;
        }

        /**
         * 自分のGUIDを取得します。
         * <p/>
         * @return {@link String} 自分のGUID
         */
        @Override
        public String getGuid() {
            // Widens the base builder's protected getter to public so callers can read the sender
            // GUID that validate requires.
            return super.getGuid();
        }

        /**
         * 自分のGUIDをセットします。
         * <p/>
         * @param guid GUID
         * <p/>
         * @return Builder
         */
        @Override
        public Builder setGuid(String guid) {
            // Public override of the protected base setter; this GUID becomes the path segment
            // right after "/messages/".
            return super.setGuid(guid);
        }
    }
}
