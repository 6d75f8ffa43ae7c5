package com.torbelio.wifi.ws;

/**
 * The transfer server's port, its broadcast actions and their extras.
 */
public class Constants {

    public static class Config {
        public static final int PORT = 7766;
    }

    public static final String ACTION_STARTED = "com.torbelio.wifi.ws.STARTED";
    public static final String ACTION_STOPPED = "com.torbelio.wifi.ws.STOPPED";
    public static final String ACTION_ERROR = "com.torbelio.wifi.ws.ERROR";
    public static final String ACTION_UPDATE = "com.torbelio.wifi.ws.UPDATE";
    public static final String ACTION_UPLOADED = "com.torbelio.wifi.ws.UPLOADED";
    public static final String ACTION_DELETED = "com.torbelio.wifi.ws.DELETED";

    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_STATE = "state";

    /** update() states: still receiving, all received. */
    public static final int STATE_UPLOADING = 0;
    public static final int STATE_DONE = 1;

    /** onError() codes: the port could not be opened, the server stopped on an I/O failure. */
    public static final int ERROR_BIND = 1;
    public static final int ERROR_IO = 2;

    /** delete() results. */
    public static final String DELETE_OK = "0";
    public static final String DELETE_FAILED = "1";
}
