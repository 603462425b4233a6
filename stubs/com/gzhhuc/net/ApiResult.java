// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: the answer of an aggregator server call.
package com.gzhhuc.net;

public class ApiResult<T> {
    private final T data;

    public ApiResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
