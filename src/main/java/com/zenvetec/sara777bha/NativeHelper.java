package com.zenvetec.sara777bha;

/*
 * Where the app's server is. The add-money server is not part of this project:
 * the setting points at this machine.
 */

public class NativeHelper {

private static final String BASE_URL = "http://localhost:8080/";

public String getBaseUrl() {

    return BASE_URL;
}

}
