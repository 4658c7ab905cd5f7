package com.selbelio.restclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selbelio.lwcapp.v2.core.domain.vita.DataDocument;
import com.selbelio.restclient.client.impl.DefaultRESTClient;
import com.selbelio.restclient.domain.DiffRequestType;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTDiffRequest;
import com.selbelio.restclient.domain.requests.patch.RESTMergePatchDiffRequest;
import com.selbelio.restclient.domain.requests.patch.RESTPatchDiffRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostDiffRequest;
import com.selbelio.restclient.domain.requests.post.RESTPostDocumentJsonRequest;
import com.selbelio.restclient.domain.requests.put.RESTPutJsonRequest;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.utilities.JSONUtilities;
import com.selbelio.restclient.global.utilities.RESTSignatureBuilder;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, checked on the requests as they are built, without a server.
 */
class RulesTest {

    private static final RESTServerSettings SETTINGS = new RESTServerSettings("http://127.0.0.1:1", "/api/", "authtype", "authenticate");

    private static RESTSession session() {
        RESTSession session = new RESTSession(SETTINGS, new RESTCredentials("demo", "demo"));
        session.setSessionSecret("secret");
        return session;
    }

    @Test
    void signatureLeavesOutBlankFieldsAndANullOrNegativeCounter() {
        assertEquals("GET\napplication/json\n3",
                new RESTSignatureBuilder().setRequestMethod(HttpMethod.GET).setMdContent(" ").setContentType("application/json").setRequestCounter(3).build());
        assertEquals("POST\nabc\n123\n/api/x\n", new RESTSignatureBuilder(HttpMethod.POST, "abc", "", "123", "/api/x", null).build());
        assertEquals("PUT\n", new RESTSignatureBuilder(HttpMethod.PUT, null, null, null, null, -1).build());
    }

    @Test
    void propertyFilterDiffKeepsListedPathsPathsBelowThemArrayFieldsAndHref() throws Exception {
        String json = "{\"id\":1,\"href\":\"/o/1\",\"customer\":{\"name\":\"A\",\"city\":\"B\"},"
                + "\"items\":[{\"sku\":\"x\",\"qty\":2}],\"address\":{\"street\":\"S\",\"zip\":\"Z\"},\"note\":\"n\"}";

        assertEquals("{\"href\":\"/o/1\",\"customer\":{\"name\":\"A\"},\"items\":[{\"sku\":\"x\"}],\"address\":{\"street\":\"S\",\"zip\":\"Z\"}}",
                JSONUtilities.createPropertyFilterDiff(json, List.of("customer.name", "items.sku", "address")));
        assertEquals("[1,{\"a\":[[2]]}]", JSONUtilities.createPropertyFilterDiff("[1,{\"a\":[[2]],\"b\":3}]", List.of("a.x")));
    }

    @Test
    void putBodyKeepsAnEmptyReferenceSlotAndPutsOptionsBeforeTheFilterList() throws Exception {
        RESTPutJsonRequest request = new RESTPutJsonRequest("order");
        request.setIdJson("{\"id\":1}");
        request.setJson("{\"a\":1}");
        request.setAdditionalOptionsJson("{\"dryRun\":true}");
        request.setOptPropertyFilterListInBody(true);
        request.setPropertyFilterList(new String[]{"a"});

        assertEquals("[{\"id\":1},{\"a\":1},\"\",{\"dryRun\":true},[\"a\"]]",
                EntityUtils.toString(request.generateHttpRequest(session(), new Date()).getEntity()));
    }

    @Test
    void documentWithoutAKnownMimeTypeIsRefused() {
        RESTPostDocumentJsonRequest request = new RESTPostDocumentJsonRequest("document");
        request.setJson("{}");
        DataDocument document = new DataDocument();
        document.setFilename("data.unknownext");
        document.setData(new byte[]{1});
        request.setDocument(document);

        assertThrows(RESTGeneralException.class, () -> request.generateHttpRequest(session(), new Date()));
    }

    @Test
    void connectRefusesABlankUserName() {
        assertThrows(IllegalArgumentException.class, () -> new DefaultRESTClient().connectToAPI(SETTINGS, new RESTCredentials(" ", "demo")));
    }

    @Test
    void setNewJsonRebuildsOnlyTheDiffOfEachDiffRequest() throws Exception {
        String newJson = "{\"id\":1,\"name\":\"new\",\"price\":3}";
        String refJson = "{\"id\":1,\"name\":\"old\",\"price\":3}";
        String newerJson = "{\"id\":1,\"name\":\"newer\",\"price\":4}";
        List<String> properties = List.of("name");
        for (Map.Entry<RESTDiffRequest, String> sent : List.<Map.Entry<RESTDiffRequest, String>>of(
                Map.entry(new RESTPostDiffRequest("order", "{\"id\":1}", newJson, refJson, properties),
                        "[{\"id\":1},{\"name\":\"newer\"},1,{\"name\":\"old\"}]"),
                Map.entry(new RESTPatchDiffRequest("order", "{\"id\":1}", newJson, refJson, properties),
                        "[{\"id\":1},{\"name\":\"newer\"},1,{\"name\":\"old\"}]"),
                Map.entry(new RESTMergePatchDiffRequest("order", "{\"id\":1}", newJson, refJson, properties), "{\"name\":\"newer\"}"))) {
            RESTDiffRequest request = sent.getKey();
            request.setNewJson(newerJson, properties);

            assertEquals(sent.getValue(), EntityUtils.toString(request.generateHttpRequest(session(), new Date()).getEntity()));
            assertEquals(DiffRequestType.PROPERTY_FILTER_DIFF, request.getType());
        }
    }
}
