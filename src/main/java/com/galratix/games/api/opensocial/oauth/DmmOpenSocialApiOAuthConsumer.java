/*
 * Holds OAuth consumer credentials together with an OpenSocial user ID and signs requests through
 * the inherited OkHttpOAuthConsumer, using a signing strategy that writes the Authorization
 * header. Both constructors install that strategy. The user ID comes from the three-argument
 * constructor, setUserId or the three-argument setTokenWithSecret. is3LeggedConsumer reports
 * whether the user ID, token and token secret are all non-empty, and clone builds a new consumer
 * that carries the same key, secret, token pair and user ID.
 */
package com.galratix.games.api.opensocial.oauth;

import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;
import com.galratix.games.util.StringUtil;

/**
 * DMM OpenSocial Api OAuthConsumer
 */
public class DmmOpenSocialApiOAuthConsumer extends OkHttpOAuthConsumer implements Cloneable
{
    /** OpenSocialユーザID */
    private String  userId = null;

    /**
     * コンストラクタ
     *
     * <p>
     * consumer.setTokenWithSecretメソッドを利用するか、必ずアクセストークン、アクセストークンシークレットを設定しなければならないことに注意してください。<br>
     * <br>
     * </p>
     *
     * @param consumerKey
     *            コンシューマキー
     * @param consumerSecret
     *            コンシューマシークレット
     */
    public DmmOpenSocialApiOAuthConsumer(final String consumerKey, final String consumerSecret)
    {
        super(consumerKey, consumerSecret);
        // Replaces the inherited signing strategy so that DmmOpenSocialApiSigningStrategy builds
        // the Authorization header; every constructor reaches this line.
        setSigningStrategy(new DmmOpenSocialApiSigningStrategy());
    }

    /**
     * コンストラクタ
     *
     * <p>
     * このコンストラクタを使用して生成されたconsumerについて<br>
     * consumer.setTokenWithSecretメソッドで3rdレグドトークンが設定されるようにしてください。<br>
     * </p>
     *
     * @param consumerKey
     *            コンシューマキー
     * @param consumerSecret
     *            コンシューマシークレット
     * @param userId
     *            ユーザID
     */
    public DmmOpenSocialApiOAuthConsumer(final String consumerKey, final String consumerSecret, final String userId)
    {
        this(consumerKey, consumerSecret);
        // Only the user ID is stored here; is3LeggedConsumer also needs a non-empty token and
        // secret, and this constructor sets neither.
        this.userId = userId;
    }

    /**
     * アクセストークンとアクセストークンシークレットをセットして、3rdレグドトークンとします。<br>
     * <br>
     *
     * @param token
     *            アクセストークン
     * @param tokenSecret
     *            アクセストークンシークレット
     * @param userId
     *            ユーザID
     */
    public void setTokenWithSecret(final String token, final String tokenSecret, final String userId)
    {
        // The token and secret go through the inherited two-argument overload before the user ID
        // is stored, so after this call all three values that is3LeggedConsumer checks have been
        // set.
        setTokenWithSecret(token, tokenSecret);
        setUserId(userId);
    }

    /**
     * ユーザIDを設定します。<br>
     * <br>
     *
     * @param userId
     *            ユーザID
     */
    public void setUserId(final String userId)
    {
        this.userId = userId;
    }

    /**
     * ユーザIDを取得します。<br>
     * <br>
     *
     * @return ユーザID
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * 3rdレグドトークンが利用可能な状態に設定されているか。<br>
     * <p>
     * consumerが3rdレグドトークン用にセットアップ済みの場合はtrueを返します。<br>
     * </p>
     * 
     * @return 使用可能な場合はtrue
     */
    public boolean is3LeggedConsumer()
    {
        // All three values must be non-empty by StringUtil.isEmpty; for example, a user ID and a
        // token with an empty token secret give false.
        return !StringUtil.isEmpty(userId) && !StringUtil.isEmpty(getToken()) && !StringUtil.isEmpty(getTokenSecret());
    }

    @Override
    public DmmOpenSocialApiOAuthConsumer clone()
    {
        final String consumerKey = getConsumerKey();
        final String consumerSecret = getConsumerSecret();
        final String token = getToken();
        final String tokenSecret = getTokenSecret();
        final String userId = this.userId;

        // Built through the two-argument constructor, so the clone gets its own new signing
        // strategy instead of sharing this one.
        final DmmOpenSocialApiOAuthConsumer clone = new DmmOpenSocialApiOAuthConsumer(consumerKey, consumerSecret);
        // The pair is copied only when both are non-null; if either is null, the clone keeps the
        // token state the constructor leaves.
        if(token != null && tokenSecret != null){
            clone.setTokenWithSecret(token, tokenSecret);
        }
        // The user ID is copied even when it is null.
        clone.setUserId(userId);
        return clone;
    }
}
