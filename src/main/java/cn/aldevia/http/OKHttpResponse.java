package cn.aldevia.http;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status code and body text of one request; a request that got no answer has a code that is not
 * an HTTP status.
 */
@AllArgsConstructor
@Getter
public class OKHttpResponse {
    private int httpReturnCode;
    private String content;
}
