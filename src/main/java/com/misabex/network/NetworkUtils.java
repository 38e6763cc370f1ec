package com.misabex.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misabex.models.basetype.CoupleDataNetworkResult;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataPhotoReturn;
import com.misabex.models.basetype.DataReservation;
import com.misabex.models.basetype.DataSend;
import com.misabex.models.basetype.DataSendConnexion;
import com.misabex.models.basetype.DataUserConnexion;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.utils.Constants;
import com.misabex.utils.Constants.CONNECTION_TYPE;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * This class will manage everything to manage network
 * 
 * 
 * getRequest : send get request postData : send post request to get a return
 */
public class NetworkUtils {
    /**
     * Shared by the static helpers and the instance methods alike.
     */
    public static Logger logger = Logger.getLogger(NetworkUtils.class);
    /** Header key */
    private static final String CONTENT_TYPE = "Content-Type";
    /** Header key */
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Content-Type value used by connection(), getRequest() and postData(); sendPhoto() sets a
     * multipart type instead.
     */
    private static final String APPLICATION_JSON = "application/json";
    /**
     * Line separator for the multipart body, which requires CRLF between its headers, blank lines
     * and boundaries.
     */
    static private final CharSequence CRLF = "\r\n";
    /**
     * Used twice in sendPhoto(): as the charset name in each text part's Content-Type header and
     * as the encoding of the writer, so the declared and actual encodings match.
     */
    private static final String ISO8859_1 = "iso8859-1";

    /**
     * Logged-in user whose token goes into every Bearer header; null before login, after a 401
     * reply and after removeConnectedUser().
     */
    private DataUserConnexion user;

    /**
     * Created lazily by getInstance().
     */
    private static NetworkUtils instance;

    private NetworkUtils() {

    }

    /**
     * The first call creates the instance and every later call returns that same one, so all
     * callers share one user and token.
     */
    public static NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    /**
     * Return a String representing the inputstream
     * 
     * @param inputStream
     * @return
     */
    public static String getResponse(InputStream inputStream) {
        // Reads the stream line by line and joins the lines with their line breaks dropped, so
        // "{\n\"a\":1\n}" comes back as "{\"a\":1}". The reader decodes with the platform's
        // default charset. A null stream or a read error gives null; an empty stream gives "".
        logger.debug("Enter getResponse");

        if (inputStream == null) {
            logger.debug("getResponse - inputStream null");
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            logger.error("getResponse exception occured : " + e);
            return null;
        } finally {
            // Runs even after the return above; closing the reader also closes the wrapped stream.
            try {
                reader.close();
            } catch (IOException e) {
                logger.error("getResponse IOException occured : " + e);
            }
        }
    }

    /**
     * 
     * Create a HttpsURLConnection to the uri give
     * 
     * @param uri
     *            : URL to connect
     * @return return a HttpsURLConnection, null if the URL is not correct
     */
    public static HttpsURLConnection getHttpsConnection(String uri) {
        // Opening the connection does not contact the server yet. The cast requires an https URL,
        // and a ClassCastException from it is not caught here. With redirects off, a 3xx reply
        // reaches the caller as it is. Returns null on a malformed URL or an IOException.
        logger.debug("Enter getHttpsConnection, uri : " + uri);

        try {
            URL url = new URL(uri);
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setInstanceFollowRedirects(false);

            logger.debug("Exit getHttpsConnection");
            return httpsConnection;
        } catch (MalformedURLException e) {
            logger.error("getHttpsConnection - MalformedURLException  occured : " + e);
        } catch (IOException e) {
            logger.error("getHttpsConnection - IOException  occured : " + e);
        }
        return null;
    }

    /**
     * Return the connection type of the phone (WIFI, Roaming ....)
     * 
     * @param context
     * @return
     */
    public static CONNECTION_TYPE getConnectionType(Context context) {
        logger.debug("Enter getConnectionType");
        // Every branch below, and the catch block, assigns a value, so on a normal return this
        // default has been replaced.
        CONNECTION_TYPE typeReturned = CONNECTION_TYPE.UNKNOWN;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, roaming is decided from the telephony service alone.
            if (cm.getActiveNetworkInfo() == null) {
                TelephonyManager teleManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Roaming alone is not enough to return ROAMING: when the SIM country equals the
                // network country it still counts as OPERATOR. For example, SIM "fr" with network
                // "fr" gives OPERATOR, while SIM "fr" with network "de" gives ROAMING.
                if (!teleManager.isNetworkRoaming()) {
                    typeReturned = CONNECTION_TYPE.OPERATOR;
                } else {
                    if (teleManager.getSimCountryIso().equals(
                            teleManager.getNetworkCountryIso())) {
                        typeReturned = CONNECTION_TYPE.OPERATOR;
                    } else {
                        typeReturned = CONNECTION_TYPE.ROAMING;
                    }
                }
            } else {
                // Matches on the type name: "WIFI" gives WIFI and any other name, such as
                // "MOBILE", gives OPERATOR.
                if (cm.getActiveNetworkInfo().getTypeName()
                        .equals("WIFI")) {
                    typeReturned = CONNECTION_TYPE.WIFI;
                } else {
                    typeReturned = CONNECTION_TYPE.OPERATOR;
                }

                // The country comparison runs again only when the active network reports roaming;
                // otherwise OPERATOR stands.
                if (typeReturned == CONNECTION_TYPE.OPERATOR && cm.getActiveNetworkInfo().isRoaming()) {
                    TelephonyManager teleManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    if (!teleManager.isNetworkRoaming()) {
                        typeReturned = CONNECTION_TYPE.OPERATOR;
                    } else {
                        if (teleManager.getSimCountryIso().equals(
                                teleManager.getNetworkCountryIso())) {
                            typeReturned = CONNECTION_TYPE.OPERATOR;
                        } else {
                            typeReturned = CONNECTION_TYPE.ROAMING;
                        }
                    }

                }
            }
        } catch (Exception exception) {
            // Any exception above, for example from a missing system service, falls back to the
            // same telephony check. An exception thrown inside this block propagates to the
            // caller.
            TelephonyManager teleManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (!teleManager.isNetworkRoaming()) {
                typeReturned = CONNECTION_TYPE.OPERATOR;
            } else {
                if (teleManager.getSimCountryIso().equals(
                        teleManager.getNetworkCountryIso())) {
                    typeReturned = CONNECTION_TYPE.OPERATOR;
                } else {
                    typeReturned = CONNECTION_TYPE.ROAMING;
                }
            }
        }

        logger.debug("Exit getConnectionType : " + typeReturned);
        return typeReturned;
    }

    /**
     * Return the connection type of the phone at a deeper level than
     * getConnectionType (ie if connection is mobile, then it will return 3G, 4G
     * or what network is used) E,G : 3G or 4G ....
     * 
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // Maps the active network's ConnectivityManager type constant to a label. A missing
        // network, an unlisted type or any exception all give "UNKNOWN".
        logger.debug("Enter getNetworkType");

        // Overwritten before the switch; when there is no active network the method returns before
        // reaching it.
        int netType = 0;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                logger.debug("Exit getNetworkType - getActiveNetworkInfo null");
                return "UNKNOWN";
            } else {
                netType = activeNetworkInfo.getType();
            }

            switch (netType) {
               case ConnectivityManager.TYPE_MOBILE:
                  logger.debug("Exit getNetworkType - TYPE_MOBILE");
                  return "MOBILE";

                case ConnectivityManager.TYPE_DUMMY:
                    logger.debug("Exit getNetworkType - TYPE_DUMMY");
                    return "DUMMY";

                case ConnectivityManager.TYPE_ETHERNET:
                    logger.debug("Exit getNetworkType - TYPE_ETHERNET");
                    return "ETHERNET";

                case ConnectivityManager.TYPE_WIFI:
                    logger.debug("Exit getNetworkType - TYPE_WIFI");
                    return "WIFI";

                case ConnectivityManager.TYPE_MOBILE_DUN:
                    logger.debug("Exit getNetworkType - TYPE_MOBILE_DUN");
                    return "MOBILE_DUN";

                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    logger.debug("Exit getNetworkType - TYPE_MOBILE_HIPRI");
                    return "MOBILE_HIPRI";

                case ConnectivityManager.TYPE_MOBILE_MMS:
                    logger.debug("Exit getNetworkType - TYPE_MOBILE_MMS");
                    return "MOBILE_MMS";

                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    logger.debug("Exit getNetworkType - TYPE_MOBILE_SUPL");
                    return "MOBILE_SUPL";

                case ConnectivityManager.TYPE_WIMAX:
                    logger.debug("Exit getNetworkType - TYPE_WIMAX");
                    return "WIMAX";

                case ConnectivityManager.TYPE_BLUETOOTH:
                    logger.debug("Exit getNetworkType - TYPE_BLUETOOTH");
                    return "BLUETOOTH";

                // Any type constant without a case of its own, such as a VPN, ends up here.
                default:
                    return "UNKNOWN";

            }
        } catch (Exception e) {
            logger.debug("Exit getNetworkType - exception : " + e);
            return "UNKNOWN";
        }
    }

    /**
     * Maps the radio technology reported by TelephonyManager to a label. Unlike the methods above
     * it has no try/catch, so an exception from the context or service reaches the caller.
     */
    public static String getMobileType(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return "1xRTT";
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return "CDMA";
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return "EDGE";
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return "EHRPD";
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return "EVDO_0";
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return "EVDO_A";
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            return "EVDO_B";
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return "GPRS";
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return "HSDPA";
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return "HSPA";
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return "HSPAP";
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            return "HSUPA";
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "IDEN";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "LTE";
        case TelephonyManager.NETWORK_TYPE_UMTS:
            return "UMTS";
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return "UNKNOWN";
        }
        // Reached for any code that has no case above.
        return "UNKNOWN";
    }

    /**
     * Create a HttpURLConnection ready to be used, it will set the URL to
     * connect and it will set the header fields
     * 
     * @param url
     *            : URL to connect
     * @return
     */
    public HttpURLConnection getHttpConnection(String url) {
        // An instance method because it reads the shared user. With no logged-in user the token
        // stays "", so the header is "Bearer " with nothing after it. Both timeouts use
        // Constants.WS_TIMEOUT in milliseconds. Returns null on a malformed URL or an IOException;
        // callers then return null as well.
        logger.debug("Enter getHttpsConnection, uri : " + url);
        try {
            URL uri = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) uri.openConnection();
            httpConnection.setInstanceFollowRedirects(false);

            /* Case of the application is not connected */
            String token = "";
            // If a user is set but its token is null, string concatenation produces the header
            // "Bearer null".
            if (user != null) {
                token = user.getToken();
            }

            // Set here so callers only add the method, content type and body.
            httpConnection.setRequestProperty(AUTHORIZATION, "Bearer " + token);
            logger.debug("getHttpConnection - header : Authorization, Bearer <hidden>");
            httpConnection.setConnectTimeout(Constants.WS_TIMEOUT);
            httpConnection.setReadTimeout(Constants.WS_TIMEOUT);

            return httpConnection;
        } catch (MalformedURLException e) {
            logger.error("getHttpsConnection - MalformedURLException  occured : " + e);
        } catch (IOException e) {
            logger.error("getHttpsConnection - IOException  occured : " + e);
        }

        return null;
    }

    /**
     * Logs in by POSTing dataSendConnection as JSON, with Basic credentials, to the authentication
     * path under WS_HTTPS_PORT. A readable reply is parsed into the shared user and returned with
     * code 200 and success. A 401, 403 or 500 gives null data with that code and failure. An
     * exception, an unreadable body or a null connection gives code -1 and failure.
     */
    public CoupleDataNetworkResult connection(String username, String password,
            DataSendConnexion dataSendConnection) {
        logger.debug("Enter connection - username : " + username);
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://");
        uriBuilder.append(NetworkConstants.BASE_URL);
        uriBuilder.append(NetworkConstants.WS_HTTPS_PORT);

        /* Method */
        uriBuilder.append("wsAuthentification/Authentification");

        try {
            logger.debug("connection - uri :  " + uriBuilder.toString());
            HttpsURLConnection connection = getHttpsConnection(uriBuilder.toString());
            if (connection != null) {
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    // combine username and password as string and encode in
                    // base64
                    String authorizationString = username + ":" + password;
                    // For username "bob" and password "pw" the string "bob:pw" encodes to
                    // "Ym9iOnB3". NO_WRAP keeps the result on one line, since a header value
                    // cannot contain line breaks. getBytes() uses the platform default charset.
                    String encoded = Base64.encodeToString(
                            authorizationString.getBytes(), Base64.NO_WRAP);

                    connection.setRequestProperty(AUTHORIZATION, "Basic " + encoded);
                    connection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);

                    connection.setConnectTimeout(Constants.WS_TIMEOUT);
                    connection.setReadTimeout(Constants.WS_TIMEOUT);

                    // Only @Expose fields are written, and null ones are written as JSON null
                    // instead of being left out. The same Gson parses the reply, so only @Expose
                    // fields of DataUserConnexion are filled.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                            .serializeNulls().create();
                    String json = gson.toJson(dataSendConnection);
                    logger.debug("connection - send json  =  " + json);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                            "UTF-8"));

                    writer.write(json);
                    // Closing the writer flushes the JSON into the request body; this must happen
                    // before the response code is read.
                    writer.close();
                    os.close();

                    /* Send and execute */
                    connection.connect();

                    // getResponseCode() waits for the reply. Only 401, 500 and 403 are handled
                    // here. Any other code of 400 or above makes getInputStream() below throw an
                    // IOException, which the catch turns into code -1.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        logger.debug("connection - code error 401");
                        return new CoupleDataNetworkResult(null, new NetworkResult(
                                connection.getResponseCode(), false));
                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        logger.debug("connection - code error 500");
                        return new CoupleDataNetworkResult(null, new NetworkResult(
                                connection.getResponseCode(), false));
                    }

                    else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        logger.debug("connection - code error 403");
                        return new CoupleDataNetworkResult(null, new NetworkResult(
                                connection.getResponseCode(), false));
                    }

                    logger.debug("connection - Url : " + uriBuilder.toString()
                            + " connection : " + connection.getResponseCode() + " message : "
                            + connection.getResponseMessage());

                    // A null body skips the block and falls through to the final -1 result after
                    // disconnecting.
                    String response = getResponse(connection.getInputStream());
                    if (response != null) {
                        logger.debug("connection - return object received");
                        // Replacing the user here puts the new token on every later request. An
                        // empty body parses to null, which leaves no user but still reports
                        // success.
                        user = gson.fromJson(response, DataUserConnexion.class);
                        return new CoupleDataNetworkResult(user, new NetworkResult(HttpURLConnection.HTTP_OK, true));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    logger.error("connection - requestAccessToken exception occured : "
                            + exception);
                    return new CoupleDataNetworkResult(null, new NetworkResult(-1, false));
                } finally {
                    // Runs on every exit from the inner block, the returns included.
                    connection.disconnect();
                }

            } else {
                logger.debug("connection - connexion is null");
            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner block, such as from creating the
            // connection or from disconnect().
            logger.debug("connection - an exception occured : " + e);
            return new CoupleDataNetworkResult(null, new NetworkResult(-1, false));
        }

        // Reached when no connection could be created or the reply body could not be read.
        return new CoupleDataNetworkResult(null, new NetworkResult(-1, false));
    }

    /**
     * Send a GET request on WS, the URL will be setup by combination of the
     * NetworkConstants url + the action
     * 
     * @param action
     *            : action to append to the NetworkConstants url
     * @param dataOldReference
     *            : Data to reference to setup header If-Modified-Since if apply
     * @param dataClassReference
     *            : class you want an object returned from json
     * @return
     */
    public CoupleDataNetworkResult getRequest(String action, Data dataOldReference, Class<?> dataClassReference, Activity activity) {
        // GETs the action and hands the connection to manageNetworkReturn(). Returns null when no
        // connection can be created or the method is rejected.
        logger.debug("Enter getRequest");
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://");
        uriBuilder.append(NetworkConstants.BASE_URL);
        uriBuilder.append(NetworkConstants.WS_HTTP_PORT);
        uriBuilder.append(action);

        logger.debug("getRequest url build : " + uriBuilder.toString());

        HttpURLConnection httpConnection = getHttpConnection(uriBuilder.toString());
        if (httpConnection != null) {
            try {
                // setRequestMethod() is what throws ProtocolException.
                httpConnection.setRequestMethod("GET");

                httpConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
            } catch (ProtocolException e1) {
                logger.error("getRequest - ProtocolException : " + e1);
                return null;
            }

            // An exact class comparison, so only DataReservation itself gets the conditional
            // header; its subclasses do not.
            if (dataClassReference == DataReservation.class) {
                logger.debug("getRequest - good class to set header : " + dataOldReference);
                // The header value comes from the Last-Modified value that manageNetworkReturn()
                // stored on earlier data. That lets the server answer 304, which becomes success
                // with no data, so the caller keeps what it has. Without earlier data, the literal
                // "0" is sent.
                if (dataOldReference != null && dataOldReference.getLastHeader() != null) {
                    logger.debug("getRequest - add If-Modified-Since to : "
                            + dataOldReference.getLastHeader());
                    httpConnection.setRequestProperty("If-Modified-Since",
                            dataOldReference.getLastHeader());
                } else {
                    logger.debug("getRequest - add If-Modified-Since to 0");
                    httpConnection.setRequestProperty("If-Modified-Since",
                            "0");
                }
            } else {
                logger.debug("getRequest - no good class to set header");
            }
            logger.debug("Exit getRequest");
            return manageNetworkReturn(httpConnection, dataClassReference);
        } else {
            logger.debug("Exit getRequest - return null");
            return null;
        }
    }

    /**
     * Convert an object inherit by data to json string and send a POST request
     * on WS, the URL will be setup by combination of the NetworkConstants url +
     * the action
     * 
     * @param action
     *            : action to append to the NetworkConstants url
     * @param sendData
     *            : Data to send on WS
     * @return
     */
    public CoupleDataNetworkResult postData(String action, DataSend sendData, Class<?> dataClassReference) {
        // POSTs sendData as UTF-8 JSON, limited to @Expose fields and with nulls written, then
        // hands the connection to manageNetworkReturn(). A ProtocolException, an IOException or a
        // missing connection gives null; only the IOException path disconnects first.
        logger.debug("Enter postData");
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://");
        uriBuilder.append(NetworkConstants.BASE_URL);
        uriBuilder.append(NetworkConstants.WS_HTTP_PORT);
        uriBuilder.append(action);
        logger.debug("postData - url build : " + uriBuilder.toString());
        HttpURLConnection httpConnection = getHttpConnection(uriBuilder.toString());

        if (httpConnection != null) {
            try {
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls().create();
                String json = gson.toJson(sendData);
                logger.debug("postData - post json  =  " + json);
                // Needs setDoOutput(true) above; the request goes out once the body is written and
                // manageNetworkReturn() asks for the response.
                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(json);
                // Closing the writer flushes the JSON before the response is requested.
                writer.close();
                os.close();
            } catch (ProtocolException e1) {
                logger.error("postData - ProtocolException : " + e1);
                return null;
            } catch (IOException e) {
                logger.error("postData - IOException : " + e);
                httpConnection.disconnect();
                return null;
            }
            logger.debug("Exit postData");
            return manageNetworkReturn(httpConnection, dataClassReference);
        } else {
            logger.debug("Exit postData - return null");
            return null;
        }
    }

    /**
     * This function will send on request and return the value of the return in
     * a Data Object, the package will setup header auth and token itself
     * 
     * @param connection
     *            : connection to use
     * @param classReference
     *            : class you want an object returned from json
     * @return
     */
    private CoupleDataNetworkResult manageNetworkReturn(HttpURLConnection connection,
            Class<?> classReference) {
        // Connects and maps the reply. A 304 gives success with no data, meaning the caller's copy
        // is still valid. A 401 also clears the shared user, so later requests carry an empty
        // Bearer token. A 500 or 403 gives failure with that code. Any other code has its body
        // parsed into classReference. Any other code of 400 or above throws from getInputStream()
        // and ends in null, as do the other failures listed below.
        String json;
        logger.debug("Enter manageNetworkReturn, connection null : " + (connection == null));

        // Returns null for a null connection, any exception, a null input stream or a body that
        // can't be read.
        if (connection != null) {
            try {
                /* Send and execute */
                connection.connect();

                logger.debug("manageNetworkReturn - Code :  " + connection.getResponseCode() + " phrase : " + connection.getResponseMessage());
                // The first getResponseCode() call sends the request if it has not gone out yet,
                // and later calls reuse the same reply.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    logger.debug("manageNetworkReturn -  debug cached");
                    return new CoupleDataNetworkResult(null, new NetworkResult(connection.getResponseCode(), true));
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    logger.debug("manageNetworkReturn -  code error 401");
                    // Logs the client out, so getConnectedUser() returns null until connection()
                    // succeeds again.
                    user = null;
                    return new CoupleDataNetworkResult(null, new NetworkResult(connection.getResponseCode(), false));
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    logger.debug("manageNetworkReturn -  code error 500");
                    return new CoupleDataNetworkResult(null, new NetworkResult(connection.getResponseCode(), false));

                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    logger.debug("manageNetworkReturn -  code error 403");
                    return new CoupleDataNetworkResult(null, new NetworkResult(connection.getResponseCode(), false));
                } else {

                    /* Handle result */
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        json = getResponse(inputStream);
                        // A body that could not be read is a failure, like an exception above
                        if (json == null) {
                            return null;
                        }
                        Data returnData = null;
                        Gson g = new Gson();
                        logger.debug("manageNetworkReturn -  json : " + json);
                        // classReference must be a Data subclass, or the cast throws and the
                        // method returns null. An empty body parses to null and yields success
                        // with no data.
                        returnData = (Data) g.fromJson(json, classReference);

                        if (returnData != null) {
                            // With 0 the expiry time equals the creation time, so the data counts
                            // as expired at once.
                            int time = 0;
                            try {
                                logger.debug("manageNetworkReturn - connection.getHeaderFields() : " + connection.getHeaderFields());
                                // A missing header makes get() return null, and the
                                // NullPointerException lands in the catch below. If
                                // "last-modified" exists but "Cache-Control" does not, the last
                                // header is still stored and only the time falls back to 0.
                                returnData.setLastHeader(connection.getHeaderFields().get("last-modified").get(0));

                                // "max-age=300" gives "300", so the data expires 300000 ms after
                                // now, and "max-age=300," also gives 300. "max-age=300, private"
                                // becomes "300 private", which fails to parse and leaves 0.
                                time = Integer.parseInt(connection.getHeaderFields().get("Cache-Control").get(0).replace("max-age=", "").replace(",", "").trim());
                            } catch (Exception e) {
                                logger.debug("manageNetworkReturn - excetpion : " + e);
                                time = 0;
                            }

                            /* Set expiration date of the data */
                            returnData.setTimestampcreation(System.currentTimeMillis());
                            returnData.setExpireTime(System.currentTimeMillis() + (time * 1000));

                            logger.debug("manageNetworkReturn -  return a data : " + returnData.getLastHeader());
                            /* Return the object create from JSON */
                            return new CoupleDataNetworkResult(returnData, new NetworkResult(HttpURLConnection.HTTP_OK, true));
                        }
                        // The body parsed to null, for example when empty: success with no data.
                        return new CoupleDataNetworkResult(null, new NetworkResult(HttpURLConnection.HTTP_OK, true));
                    }
                    // No input stream: returns null, like the other failures.
                    return null;
                }
            } catch (Exception exception) {
                // Catches a failed cast to Data, IO errors and error status codes raised by
                // getInputStream(); the method then returns null below.
                logger.error("manageNetworkReturn - Exception : " + exception);
            } finally {
                // Runs after every return above as well, so each path leaves the connection
                // disconnected.
                if (connection != null) {
                    logger.debug("manageNetworkReturn - disconnect");
                    connection.disconnect();
                }
            }
        }

        // Reached with a null connection or after an exception.
        logger.error("Exit manageNetworkReturn - return null");
        return null;
    }

    /**
     * Send a photo on WS
     * 
     * @param action
     *            : action to append to the NetworkConstants url
     * @param idDetail
     *            : id to associate to the photo (an id of detail from a certain
     *            reservation)
     * @param numPhoto
     *            : if not -1, numero of photo
     * @param numReserve
     *            : if not -1, numero of the reserve on the car
     * @param photo
     *            : photo as JPEG bytes
     */
    public CoupleDataNetworkResult sendPhoto(String action, int idDetail,
            int numPhoto, int numReserve, final byte[] photo) {
        // Uploads the photo as multipart/form-data. The idDetailMission field is always sent;
        // numeroPhoto and numeroReserve are sent only when above -1; uploadedFile carries the raw
        // JPEG bytes. Text goes through an ISO-8859-1 writer and the photo goes straight to the
        // underlying stream. The reply is parsed as DataPhotoReturn by manageNetworkReturn().
        logger.debug("Enter sendPhoto, idDetail : " + idDetail + ", numPhoto : " + numPhoto + ", numReserve : " + numReserve);
        // The same string separates every part, and followed by "--" it ends the body.
        String boundary = Long.toHexString(System.currentTimeMillis()); // Boundary from the current time in hex
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://");
        uriBuilder.append(NetworkConstants.BASE_URL);
        uriBuilder.append(NetworkConstants.WS_HTTP_PORT);
        uriBuilder.append(action);
        logger.debug("sendPhoto - url build : " + uriBuilder.toString());
        HttpURLConnection httpConnection = getHttpConnection(uriBuilder.toString());
        if (httpConnection != null) {

            try {
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty(CONTENT_TYPE,
                        "multipart/form-data; boundary=" + boundary);

                OutputStream output = httpConnection.getOutputStream();
                // Autoflush acts only on println, printf and format, not append, which is why each
                // append below is followed by an explicit flush().
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, ISO8859_1), true);
                StringBuffer body = new StringBuffer();

                // With numPhoto -1 and numReserve 2 the body is: --B, the idDetailMission part,
                // --B, the numeroReserve part, --B, the uploadedFile headers, a blank line, the
                // photo bytes, CRLF, then --B--.
                body.append("--" + boundary);
                body.append(CRLF);
                body.append("Content-Disposition: form-data; name=\"idDetailMission\"");
                body.append(CRLF);
                body.append("Content-Type: text/plain; charset=" + ISO8859_1);
                body.append(CRLF);
                body.append(CRLF);
                body.append("" + idDetail);
                body.append(CRLF);
                body.append("--" + boundary);
                body.append(CRLF);

                /* Add numPhoto */
                if (numPhoto > -1) {
                    body.append("Content-Disposition: form-data; name=\"numeroPhoto\"");
                    body.append(CRLF);
                    body.append("Content-Type: text/plain; charset=" + ISO8859_1);
                    body.append(CRLF);
                    body.append(CRLF);
                    body.append("" + numPhoto);
                    body.append(CRLF);
                    body.append("--" + boundary);
                    body.append(CRLF);
                }

                /* Add numReserve */
                if (numReserve > -1) {
                    body.append("Content-Disposition: form-data; name=\"numeroReserve\"");
                    body.append(CRLF);
                    body.append("Content-Type: text/plain; charset=" + ISO8859_1);
                    body.append(CRLF);
                    body.append(CRLF);
                    body.append("" + numReserve);
                    body.append(CRLF);
                    body.append("--" + boundary);
                    body.append(CRLF);
                }

                // Headers of the file part; the empty line added after them separates the headers
                // from the bytes.
                body.append("Content-Disposition: form-data; name=\"uploadedFile\"");
                body.append(CRLF);
                body.append("Content-Type:image/jpeg");
                body.append(CRLF);
                body.append("Content-Transfer-Encoding: binary");
                body.append(CRLF);
                body.append(CRLF);
                // The headers must be flushed through the writer before the raw bytes go to
                // output; otherwise the writer's buffer would put them after the photo.
                writer.append(body.toString()).flush();
                logger.debug("sendPhoto - headers : " + body.toString());
                // With no photo, nothing is written between the part's headers and its closing
                // CRLF, so the part is sent empty.
                if (photo == null) {
                    logger.debug("sendPhoto - photoBytes null");
                    body.append("null");
                } else {
                    logger.debug("sendPhoto - photoBytes length : " + photo.length);
                    output.write(photo);
                }
                output.flush(); // Important before continuing
                // The CRLF ends the file content, and the boundary followed by "--" then closes
                // the whole body.
                writer.append(CRLF).flush();

                writer.append("--" + boundary + "--").append(CRLF);
                writer.flush();

                // Reading the status sends the request here. The connect() call in
                // manageNetworkReturn() is then ignored, and that method reads the same reply.
                final int statusCode = httpConnection.getResponseCode();
                final String statusMessage = httpConnection.getResponseMessage();
                logger.debug("sendPhoto - HTTP Response is => " + statusMessage + ": " + statusCode);
            } catch (ProtocolException protocolException) {
                logger.error("send photo - ProtocolException : " + protocolException);
                return null;
            } catch (IOException e) {
                logger.error("send photo - IOException : " + e);
                httpConnection.disconnect();
                return null;
            }
            // A reply that parses to non-null data gets its Last-Modified value and expiry stamped
            // like any other.
            return manageNetworkReturn(httpConnection, DataPhotoReturn.class);
        } else {
            logger.debug("Exit sendPhoto - return null");
            return null;
        }
    }

    /**
     * Return a User object representing the connected user
     * 
     * @return
     */
    public DataUserConnexion getConnectedUser() {
        // Null before a successful connection(), after a 401 reply and after
        // removeConnectedUser().
        return user;
    }

    /**
     * Remove the connected user from the NetworkUtils, next requests to WS are
     * sent without its token
     */
    public void removeConnectedUser() {
        // getHttpConnection() then sends "Bearer " with an empty token.
        user = null;
    }

}
