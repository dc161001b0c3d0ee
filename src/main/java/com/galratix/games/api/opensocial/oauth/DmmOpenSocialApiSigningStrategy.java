/*
 * Builds the OAuth Authorization header for a signed request and sets it on that request.
 * writeSignature puts realm first when it is present. It then writes every oauth_ or xoauth_
 * parameter plus the given signature, sorted by name and separated by commas. getOAuthParameters
 * does the prefix filtering.
 */
package com.galratix.games.api.opensocial.oauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.SigningStrategy;

/**
 * DMMOpenSocialAPI用の署名作成ストラテジ
 */
public class DmmOpenSocialApiSigningStrategy implements SigningStrategy
{
    private static final long serialVersionUID = -2560795515983139735L;

    /**
     * {@inheritDoc}
     */
    @Override
    public String writeSignature(final String signature, final HttpRequest request, final HttpParameters requestParameters)
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("OAuth ");

        // realm is written ahead of the sorted list, and the prefix filter below does not pick it
        // up.
        if (requestParameters.containsKey("realm"))
        {
            sb.append(requestParameters.getAsHeaderElement("realm"));
            sb.append(", ");
        }

        final HttpParameters oauthParams = getOAuthParameters(requestParameters);
        // The signature is added after filtering, and the true flag asks HttpParameters to
        // percent-encode it.
        oauthParams.put("oauth_signature", signature, true);

        final List<String> parameterNames = new ArrayList<String>();
        parameterNames.addAll(oauthParams.keySet());

        // Sorting by name gives a stable order, for example oauth_consumer_key, oauth_nonce,
        // oauth_signature, oauth_signature_method, oauth_timestamp.
        Collections.sort(parameterNames);

        final Iterator<String> iterator = parameterNames.iterator();

        while (iterator.hasNext())
        {
            sb.append(oauthParams.getAsHeaderElement(iterator.next()));

            // The separator goes only between entries, so the header has no trailing comma.
            if (iterator.hasNext())
            {
                sb.append(", ");
            }
        }

        final String header = sb.toString();

        OAuth.debugOut("Auth Header", header);
        // The same header string is set on the request and returned to the caller.
        request.setHeader(OAuth.HTTP_AUTHORIZATION_HEADER, header);

        return header;
    }

    /**
     * HttpParametersからoauth_もしくはxoauth_で始まるパラメータを抽出します。<br>
     *
     * @param requestMap
     *            HttpParameters
     * @return 抽出後のHttpParameters
     */
    private static HttpParameters getOAuthParameters(final HttpParameters requestMap)
    {
        HttpParameters map = new HttpParameters();
        for (Map.Entry<String, SortedSet<String>> e : requestMap.entrySet())
        {
            String key = e.getKey();
            // A key must start with one of these exact prefixes; oauth_token and
            // xoauth_requestor_id are kept, while realm and plain query parameters are not.
            if (key.startsWith("oauth_") || key.startsWith("xoauth_"))
            {
                map.put(key, e.getValue());
            }
        }

        return map;
    }
}
