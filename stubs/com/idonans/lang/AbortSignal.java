// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

public interface AbortSignal {

    boolean isAbort();

}
