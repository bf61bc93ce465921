/*
 * Sends one HTTP GET per call to an Axis camera, with a 2 s connect timeout, a 2 s read timeout
 * and a fresh client that is closed afterwards. get and get2 differ only in the basic flag passed
 * to request. With it, the auth cache already holds a BasicScheme for the target, so the first
 * request carries the credentials. Without it, credentials go out only in answer to the camera's
 * challenge.
 */
package art.servers.cameraserver.ptz.axis;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP requests of Axis: http://address + www + parameter. Every failure comes back as a
 * string starting with "Error:", never as an exception.
 */
class CGI {

    /** With Basic authentication, sent with the request. */
    public static String get(String address, String www, String parameter, String username, String password) {
        return request(address, www, parameter, username, password, true);
    }

    /** The same request, authenticated as the camera asks, which is Digest on Axis cameras. */
    public static String get2(String address, String www, String parameter, String username, String password) {
        return request(address, www, parameter, username, password, false);
    }

    private static String request(String address, String www, String parameter, String username, String password, boolean basic) {
        // Nothing here encodes the parts, so address (host or host:port), www and parameter must
        // already join into a valid URI.
        HttpGet get = new HttpGet("http://" + address + www + parameter);
        get.setConfig(RequestConfig.custom().setConnectTimeout(2000).setSocketTimeout(2000).build());
        CredentialsProvider credentials = new BasicCredentialsProvider();
        credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credentials);
        if (basic) {
            BasicAuthCache cache = new BasicAuthCache();
            cache.put(HttpHost.create(get.getURI().getScheme() + "://" + get.getURI().getAuthority()), new BasicScheme());
            context.setAuthCache(cache);
        }
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(get, context)) {
            // The body is read before the status check, so an error page is consumed as well
            // before the client closes.
            String body = EntityUtils.toString(response.getEntity());
            // A non-200 answer such as a rejected login yields e.g. "Error:HTTP/1.1 401
            // Unauthorized".
            if (response.getStatusLine().getStatusCode() != 200) return "Error:" + response.getStatusLine();
            return body;
        } catch (Exception e) {
            // A timeout or refused connection lands here; an exception without a message gives
            // "Error:null".
            return "Error:" + e.getMessage();
        }
    }
}
