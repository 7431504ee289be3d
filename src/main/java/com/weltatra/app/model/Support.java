/*
 * Support reads a support text and URL from the Parse "Support" class, and getQuery always fetches
 * from the network.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Support")
public class Support extends ParseObject {

    public static ParseQuery<Support> getQuery() {
        return ParseQuery.getQuery(Support.class).setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    }

    public Support() {
    }

    public String getSupportText() {
        return getString("supportText");
    }

    public String getSupportUrl() {
        return getString("supportUrl");
    }

}
