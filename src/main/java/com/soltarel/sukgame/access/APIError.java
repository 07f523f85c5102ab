/*
 * Exception for API failures that carries an error category and a message. It is built either from
 * a category and a reason, or from a Volley error. In the Volley case HTTP 401 maps to a bad token
 * and everything else to an unsuccessful call. The category picks a localized title, and the
 * message serves as the failure text, or the title when there is no message.
 */
package com.soltarel.sukgame.access;

import com.android.volley.VolleyError;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.SukGameApplication;

public class APIError extends Exception {

    public enum APIErrorType {
        APIManagerErrorBadAuthenticationToken,
        APIManagerErrorUnsuccessful,
        APIManagerErrorBadResponse,
    }

    private APIErrorType errorType;

    public APIError(APIErrorType errorType, String failureReason) {
        super(failureReason);
        this.errorType = errorType;
    }

    public APIError(VolleyError error) {
        super(error.getMessage(), error);
        // A Volley error with no network response, for example one that failed before any reply
        // came back, has no status code and so counts as unsuccessful.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            errorType = APIErrorType.APIManagerErrorBadAuthenticationToken;
        } else {
            errorType = APIErrorType.APIManagerErrorUnsuccessful;
        }
    }

    public APIErrorType getErrorType() {
        return errorType;
    }

    public String getLocalizedDescription() {
        int description;
        switch (errorType) {
            case APIManagerErrorBadAuthenticationToken:
                description = R.string.error_bad_token;
                break;
            case APIManagerErrorBadResponse:
                description = R.string.error_bad_response;
                break;
            default:
                description = R.string.error_unsuccessful;
        }
        // Needs SukGameApplication's static context, so Application.onCreate must already have
        // run.
        return SukGameApplication.getContext().getString(description);
    }

    public String getLocalizedFailureReasonError() {
        // getLocalizedMessage is not overridden, so this is the constructor's reason text, falling
        // back to the category title when that text is null.
        return getLocalizedMessage() != null ? getLocalizedMessage() : getLocalizedDescription();
    }
}
