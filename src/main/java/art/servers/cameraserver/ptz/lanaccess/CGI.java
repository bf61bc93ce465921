/*
 * Performs one GET against a camera with Basic authentication. It returns the response body as
 * text, or the fixed string "Error:Timeout" on any failure, so callers only test for "Error:".
 */
package art.servers.cameraserver.ptz.lanaccess;

import art.libraries.onvif.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class CGI {

    public static String get(String address, String www, String parameter, String username, String password) {
        String addr ="http://" + address + www + parameter;
        
        String resultado = "";
        HttpURLConnection conn = null;
        try {
            Base64.Encoder encoder = Base64.getEncoder();
            URL url = new URL(addr);

            conn = (HttpURLConnection) url.openConnection();
            // The credentials are username:password, taken in the platform default charset and
            // Base64-encoded.
            String encoding = encoder.encodeToString((username + ":" + password).getBytes());
            conn.setRequestProperty("Authorization", "Basic " + encoding);
            conn.setRequestMethod("GET");

            conn.setConnectTimeout(2000);
            conn.setReadTimeout(1000);
            conn.connect();

            // Get the response
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String linea = reader.readLine();

            while (linea != null) {
                // Each line gets a trailing newline, so a non-empty body always ends with one and
                // an empty body returns "".
                resultado += linea + "\n";
                linea = reader.readLine();
            }
            
            conn.disconnect();

            return resultado;
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            return "Error:Timeout";
        }
    }
}
