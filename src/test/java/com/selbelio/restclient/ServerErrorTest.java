package com.selbelio.restclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selbelio.restclient.client.RESTClient;
import com.selbelio.restclient.client.impl.DefaultRESTClient;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.get.RESTGetJsonRequest;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.response.RESTAuthentificationException;
import com.selbelio.restclient.global.exception.response.RESTBadRequestException;
import com.selbelio.restclient.global.exception.response.RESTInternalServerException;
import com.selbelio.restclient.global.exception.response.RESTNotFoundException;
import com.selbelio.restclient.global.exception.response.RestForbiddenException;
import com.selbelio.restclient.global.exception.response.RestObjectChangedException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Error answers the stand-in never gives, from a responder that answers /api/authtype with auth
 * type 2 and /api/status/STATUS/ERRORCODE with that status and JSON error body ("{}" for code "-").
 */
class ServerErrorTest {

    private static HttpServer responder;
    private static RESTServerSettings settings;

    @BeforeAll
    static void start() throws IOException {
        responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            int status = path[2].equals("authtype") ? 200 : Integer.parseInt(path[3]);
            byte[] body = (status == 200 ? "{\"sessionID\":\"s1\",\"authType\":\"2\"}" : path[4].equals("-") ? "{}"
                    : "{\"errorCode\":" + path[4] + ",\"errorMessage\":\"refused\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        responder.start();
        settings = new RESTServerSettings("http://127.0.0.1:" + responder.getAddress().getPort(), "/api/", "authtype", "authenticate");
    }

    @AfterAll
    static void stop() {
        responder.stop(0);
    }

    @Test
    void errorAnswersBecomeTheirExceptions() {
        RESTClient client = new DefaultRESTClient();
        RESTSession session = new RESTSession(settings, new RESTCredentials("demo", "demo"));
        session.setSessionSecret("secret");
        for (Map.Entry<String, Class<?>> answer : List.<Map.Entry<String, Class<?>>>of(
                Map.entry("401/401", RESTAuthentificationException.class),
                Map.entry("400/400", RESTBadRequestException.class),
                Map.entry("404/404", RESTNotFoundException.class),
                Map.entry("404/-", RESTNotFoundException.class),
                Map.entry("403/403", RestForbiddenException.class),
                Map.entry("500/500", RESTInternalServerException.class),
                Map.entry("500/-", RESTInternalServerException.class),
                Map.entry("500/403", RestForbiddenException.class),
                Map.entry("500/515", RestObjectChangedException.class))) {
            String[] statusAndCode = answer.getKey().split("/");
            RESTGetJsonRequest request = new RESTGetJsonRequest("status/" + statusAndCode[0]);
            request.setJson(statusAndCode[1]);
            assertEquals(answer.getValue(), assertThrows(Exception.class, () -> client.sendRequest(session, request)).getClass(),
                    answer.getKey());
        }
    }

    @Test
    void authTypeTwoIsRefused() {
        assertThrows(RESTGeneralException.class, () -> new DefaultRESTClient().connectToAPI(settings, new RESTCredentials("demo", "demo")));
    }
}
