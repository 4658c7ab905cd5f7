// The README's example: logs in to the back end (by default the stand-in in stubs/) with an
// AutoRetryRESTClient, sends one GET and one POST and prints each response.
// Arguments: [server URL] [user] [password], defaulting to http://127.0.0.1:8080, demo and demo.

import com.selbelio.restclient.client.RESTClient;
import com.selbelio.restclient.client.impl.AutoRetryRESTClient;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.get.RESTGetJsonRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostJsonRequest;
import com.selbelio.restclient.domain.response.RESTResponse;

public class Example {

    public static void main(String[] args) throws Exception {
        String serverUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8080";
        String user = args.length > 1 ? args[1] : "demo";
        String password = args.length > 2 ? args[2] : "demo";

        RESTClient client = new AutoRetryRESTClient();
        RESTSession session = client.connectToAPI(new RESTServerSettings(serverUrl, "/api/", "authtype", "authenticate"),
                new RESTCredentials(user, password));

        RESTGetJsonRequest get = new RESTGetJsonRequest("order");
        get.setJson("{\"id\":42}");
        print(client.sendRequest(session, get));

        RESTPostJsonRequest post = new RESTPostJsonRequest("order");
        post.setJson("{\"item\":\"book\",\"count\":2}");
        print(client.sendRequest(session, post));
    }

    private static void print(RESTResponse response) {
        System.out.println(response.getStatusCode() + " " + response.getEntity());
    }
}
