package com.torrilio.androidcommons.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class NetUtil {

    /**
     * Opens the URL's stream; a failure is rethrown unchecked.
     */
    public static InputStream getInputStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
