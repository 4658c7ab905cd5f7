package com.selbelio.restclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selbelio.lwcapp.v2.core.domain.vita.DataDocument;
import com.selbelio.restclient.client.RESTClient;
import com.selbelio.restclient.client.impl.AutoRetryRESTClient;
import com.selbelio.restclient.client.impl.DefaultRESTClient;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.HttpStatusCode;
import com.selbelio.restclient.domain.RESTAuthType;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTJsonRequest;
import com.selbelio.restclient.domain.requests.RESTRequest;
import com.selbelio.restclient.domain.requests.delete.RESTDeleteJsonRequest;
import com.selbelio.restclient.domain.requests.get.RESTGetJsonRequest;
import com.selbelio.restclient.domain.requests.patch.RESTMergePatchDiffRequest;
import com.selbelio.restclient.domain.requests.patch.RESTPatchDiffRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostDiffRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostDocumentDiffRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostDocumentJsonRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostJsonRequest;
import com.selbelio.restclient.domain.requests.put.RESTPutIdJsonRFCRequest;
import com.selbelio.restclient.domain.requests.put.RESTPutIdJsonRequest;
import com.selbelio.restclient.domain.requests.put.RESTPutJsonRequest;
import com.selbelio.restclient.domain.response.RESTResponse;
import com.selbelio.restclient.global.exception.RESTHttpException;
import com.selbelio.restclient.global.exception.response.RESTAuthentificationException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the library, sent through a client to the stand-in back end, which checks every
 * signature and answers with what it received.
 */
class JobsTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String NEW_JSON = "{\"id\":1,\"name\":\"new\",\"price\":3,\"href\":\"/o/1\"}";
    private static final String REF_JSON = "{\"id\":1,\"name\":\"old\",\"price\":3,\"href\":\"/o/1\"}";

    private static BackendStub stub;
    private static RESTClient client;
    private static RESTSession session;

    @BeforeAll
    static void connect() throws Exception {
        stub = new BackendStub("--token", "T0KEN");
        client = new DefaultRESTClient();
        session = client.connectToAPI(stub.settings(), new RESTCredentials("demo", "demo", "T0KEN"));
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
    }

    private static JsonNode send(RESTRequest request) throws Exception {
        RESTResponse response = client.sendRequest(session, request);
        assertEquals(HttpStatusCode.OK, response.getStatusCode());
        return MAPPER.readTree(response.getEntity());
    }

    private static JsonNode body(JsonNode answer) throws Exception {
        return MAPPER.readTree(answer.get("body").asText());
    }

    private static DataDocument document(String filename, String versionName, String data) {
        DataDocument document = new DataDocument();
        document.setFilename(filename);
        document.setVersionName(versionName);
        document.setData(data.getBytes(StandardCharsets.UTF_8));
        return document;
    }

    @Test
    void logInGivesAnAuthenticatedSessionAndAWrongPasswordIsRefused() {
        assertFalse(session.getSessionID().isBlank());
        assertEquals(RESTAuthType.AUTH_TYPE_ONE, session.getAuthType());
        assertEquals(session.getUserSecret() + "T0KEN", session.getSessionSecret());
        assertFalse(session.toString().contains(session.getUserSecret()));
        assertThrows(RESTAuthentificationException.class,
                () -> client.connectToAPI(stub.settings(), new RESTCredentials("demo", "wrong", "T0KEN")));
    }

    @Test
    void getSendsTheJsonAsLastPathSegmentWithExpandAndFilterHeaders() throws Exception {
        RESTGetJsonRequest request = new RESTGetJsonRequest("order");
        request.setJson("{\"id\":\"a/b c\"}");
        request.setOptExpand(true);
        request.setPropertyFilterList(new String[]{"id", "name"});

        JsonNode answer = send(request);
        assertEquals("GET", answer.get("method").asText());
        assertEquals("/api/order/{\"id\":\"a/b c\"}", answer.get("path").asText());
        assertEquals("true", answer.get("expand").asText());
        assertEquals("[\"id\",\"name\"]", answer.get("propertyFilterList").asText());
    }

    @Test
    void deleteSendsTheJsonInThePath() throws Exception {
        RESTDeleteJsonRequest request = new RESTDeleteJsonRequest("order");
        request.setJson("{\"id\":5}");

        JsonNode answer = send(request);
        assertEquals("DELETE", answer.get("method").asText());
        assertEquals("/api/order/{\"id\":5}", answer.get("path").asText());
        assertEquals("", answer.get("body").asText());
    }

    @Test
    void postJsonPutsOptionsAndThenTheFilterListInTheBody() throws Exception {
        RESTPostJsonRequest request = new RESTPostJsonRequest("order");
        request.setJson("{\"item\":\"book\"}");
        request.setAdditionalOptionsJson("{\"dryRun\":true}");
        request.setOptPropertyFilterListInBody(true);
        request.setPropertyFilterList(new String[]{"id"});

        JsonNode answer = send(request);
        assertEquals("POST", answer.get("method").asText());
        assertEquals("[{\"item\":\"book\"},{\"dryRun\":true},[\"id\"]]", answer.get("body").asText());
        assertEquals("true", answer.get("optPropertyFilterListInPostData").asText());
        assertNull(answer.get("propertyFilterList"));
    }

    @Test
    void postDiffSendsIdDiffTypeAndReferenceDiff() throws Exception {
        JsonNode body = body(send(new RESTPostDiffRequest("order", "{\"id\":1}", NEW_JSON, REF_JSON)));

        assertEquals("{\"id\":1}", body.get(0).toString());
        assertEquals("[{\"op\":\"replace\",\"path\":\"/name\",\"value\":\"new\"}]", body.get(1).toString());
        assertEquals(2, body.get(2).asInt());
        assertEquals("[{\"op\":\"replace\",\"path\":\"/name\",\"value\":\"old\"}]", body.get(3).toString());
    }

    @Test
    void patchDiffSendsThePropertyFilteredJsons() throws Exception {
        JsonNode answer = send(new RESTPatchDiffRequest("order", "{\"id\":1}", NEW_JSON, REF_JSON, List.of("name")));

        assertEquals("PATCH", answer.get("method").asText());
        JsonNode body = body(answer);
        assertEquals("{\"name\":\"new\",\"href\":\"/o/1\"}", body.get(1).toString());
        assertEquals(1, body.get(2).asInt());
        assertEquals("{\"name\":\"old\",\"href\":\"/o/1\"}", body.get(3).toString());
    }

    @Test
    void mergePatchSendsTheIdInThePathAndTheFilteredJsonAsBody() throws Exception {
        JsonNode answer = send(new RESTMergePatchDiffRequest("order", "{\"id\":7}", NEW_JSON, REF_JSON, List.of("price")));

        assertEquals("/api/order/{\"id\":7}", answer.get("path").asText());
        assertEquals("{\"price\":3,\"href\":\"/o/1\"}", answer.get("body").asText());
    }

    @Test
    void putJsonSendsIdJsonAndReferenceInTheBody() throws Exception {
        RESTPutJsonRequest request = new RESTPutJsonRequest("order");
        request.setIdJson("{\"id\":1}");
        request.setJson(NEW_JSON);
        request.setRefJson(REF_JSON);

        JsonNode answer = send(request);
        assertEquals("PUT", answer.get("method").asText());
        assertEquals("/api/order", answer.get("path").asText());
        assertEquals("[{\"id\":1}," + NEW_JSON + "," + REF_JSON + "]", answer.get("body").asText());
    }

    @Test
    void putWithIdInTheUrlSendsThePlainJson() throws Exception {
        RESTPutIdJsonRequest request = new RESTPutIdJsonRequest("order");
        RESTPutIdJsonRFCRequest rfcRequest = new RESTPutIdJsonRFCRequest("order");
        for (RESTJsonRequest put : List.<RESTJsonRequest>of(request, rfcRequest)) {
            put.setIdJson("{\"id\":\"x/y\"}");
            put.setJson(NEW_JSON);

            JsonNode answer = send(put);
            assertEquals("/api/order/{\"id\":\"x/y\"}", answer.get("path").asText());
            assertEquals(NEW_JSON, answer.get("body").asText());
        }
    }

    @Test
    void documentWithJsonSendsEverySignedPart() throws Exception {
        RESTPostDocumentJsonRequest request = new RESTPostDocumentJsonRequest("document");
        request.setIdJson("{\"id\":1}");
        request.setJson("{\"title\":\"report\"}");
        request.setDocument(document("report.pdf", null, "%PDF-1.4 report"));
        request.setDataSource(document("source.txt", null, "raw data"));
        request.getPreviousVersionList().add(document("report-v1.pdf", "v1", "%PDF-1.4 old"));

        JsonNode parts = send(request).get("parts");
        assertEquals(4, parts.size());
        assertEquals("[{\"id\":1},{\"title\":\"report\"}]", parts.get(0).get("text").asText());
        assertEquals("application/json; charset=UTF-8", parts.get(0).get("contentType").asText());
        assertEquals(List.of("document", "report.pdf", "application/pdf", "15"), part(parts.get(1)));
        assertEquals(List.of("datasource", "source.txt", "text/plain", "8"), part(parts.get(2)));
        assertEquals(List.of("v1", "report-v1.pdf", "application/pdf", "12"), part(parts.get(3)));

        request.setJsonCharSet(StandardCharsets.ISO_8859_1);
        request.setJson("{\"title\":\"Bericht f\u00fcr M\u00e4rz\"}");
        assertEquals("application/json; charset=ISO-8859-1", send(request).get("parts").get(0).get("contentType").asText());
    }

    private static List<String> part(JsonNode part) {
        return List.of(part.get("name").asText(), part.get("filename").asText(), part.get("contentType").asText(),
                part.get("bytes").asText());
    }

    @Test
    void documentWithDiffSendsTheDiffArrayWithItsNullReferenceSlot() throws Exception {
        RESTPostDocumentDiffRequest request = new RESTPostDocumentDiffRequest("document", "{\"id\":1}", NEW_JSON, null, List.of("name"));
        request.setDocument(document("report.pdf", null, "%PDF-1.4 report"));

        JsonNode parts = send(request).get("parts");
        assertEquals("application/merge-patch-selbelio+json; charset=UTF-8", parts.get(0).get("contentType").asText());
        assertEquals("[{\"id\":1},{\"name\":\"new\",\"href\":\"/o/1\"},1,null]", parts.get(0).get("text").asText());
        assertEquals("document", parts.get(1).get("name").asText());
    }

    @Test
    void unauthenticatedRequestsPassOutsideTheApiOnly() throws Exception {
        RESTResponse response = client.sendUnauthenticatedRequest(stub.settings(), "/status", HttpMethod.GET);
        assertEquals("/status", MAPPER.readTree(response.getEntity()).get("path").asText());
        assertThrows(RESTAuthentificationException.class,
                () -> client.sendUnauthenticatedRequest(stub.settings(), "/api/order", HttpMethod.GET));
    }

    @Test
    void autoRetryLogsInAgainWhenTheServerForgotTheSession() throws Exception {
        RESTClient retryClient = new AutoRetryRESTClient();
        BackendStub first = new BackendStub();
        String port = first.url().substring(first.url().lastIndexOf(':') + 1);
        RESTSession oldSession = retryClient.connectToAPI(first.settings(), new RESTCredentials("demo", "demo"));
        String oldSessionID = oldSession.getSessionID();
        first.close();

        try (BackendStub restarted = new BackendStub("--port", port)) {
            RESTResponse response = retryClient.sendRequest(oldSession, new RESTGetJsonRequest("order"));
            assertEquals(HttpStatusCode.OK, response.getStatusCode());
            assertNotEquals(oldSessionID, oldSession.getSessionID());
            assertEquals(1, oldSession.getRequestCounter());
            assertTrue(response.getEntity().contains("/api/order/"));
        }
    }

    @Test
    void selfSignedCertificatesNeedTheAcceptingClient() throws Exception {
        try (BackendStub tls = new BackendStub("--tls")) {
            RESTCredentials credentials = new RESTCredentials("demo", "demo");
            assertThrows(RESTHttpException.class, () -> new DefaultRESTClient().connectToAPI(tls.settings(), credentials));

            RESTClient accepting = new AutoRetryRESTClient(true);
            RESTSession tlsSession = accepting.connectToAPI(tls.settings(), credentials);
            assertEquals(HttpStatusCode.OK, accepting.sendRequest(tlsSession, new RESTGetJsonRequest("order")).getStatusCode());
        }
    }
}
