/*
 * Builds JSON text from raw fragments, computes a JSON Patch between two documents, and prunes a
 * parsed document down to a whitelist of dotted property paths. All parsing goes through one
 * shared Jackson mapper, and parse failures are rethrown as RESTSerializationException. Pruning
 * recurses over the tree, tracking the dotted path of the current node. It removes fields in place
 * through the iterator of the object that holds them, and uses two case-insensitive path tests to
 * decide whether to descend into, keep or remove each one.
 */
package com.selbelio.restclient.global.utilities;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.flipkart.zjsonpatch.DiffFlags;
import com.flipkart.zjsonpatch.JsonDiff;
import com.selbelio.restclient.domain.requests.base.RESTDocumentDiffRequestImpl;
import com.selbelio.restclient.global.exception.RESTSerializationException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONUtilities {

    /**
     * Prefix passed to every RESTSerializationException thrown here.
     */
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTDocumentDiffRequestImpl.class);

    /**
     * Unknown properties are not fatal when binding to types, and a transient field drops its
     * whole property rather than only the field accessor.
     */
    private static final ObjectMapper mapper = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER)
            .build();

    public static final String ATTRIBUTE_HREF = "href";

    private JSONUtilities() {
    }

    /**
     * Joins the fragments verbatim with commas inside brackets, without quoting or checking them;
     * "1" and "{\"a\":2}" give [1,{"a":2}], and a null or empty array gives "[]".
     */
    public static String createJSONArray(String... jsonElements) {
        if (!RESTUtilities.hasItems(jsonElements)) {
            return "[]";
        }

        StringBuilder jsonArray = new StringBuilder("[" + jsonElements[0]);

        for (int i = 1; i < jsonElements.length; i++) {
            jsonArray.append(",").append(jsonElements[i]);
        }

        jsonArray.append("]");
       return jsonArray.toString();
    }

    public static String createJSONArray(List<String> jsonElements) {
        if (!RESTUtilities.hasItems(jsonElements)) {
            return "[]";
        }

        StringBuilder jsonArray = new StringBuilder("[" + jsonElements.get(0));

        for (int i = 1; i < jsonElements.size(); i++) {
            jsonArray.append(",").append(jsonElements.get(i));
        }

        jsonArray.append("]");

        return jsonArray.toString();
    }

    /**
     * Returns the patch operations that turn refJson into newJson, so the second parameter is the
     * diff's source.
     */
    public static String createZJsonDiff(String newJson, String refJson) throws RESTSerializationException {
        try {
            return JsonDiff.asJson(mapper.readTree(refJson), mapper.readTree(newJson), DiffFlags.defaults()).toString();
        } catch (IOException e) {
            throw new RESTSerializationException(LOG_PREFIX, e);
        }
    }

    /**
     * A null whitelist leaves the parsed tree untouched, so only reformatting differs from the
     * input.
     */
    public static String createPropertyFilterDiff(String newJson, List<String> propertyWhiteList) throws RESTSerializationException {
        try {
            JsonNode node = mapper.readTree(newJson);
            deepParseJSONToDeletePropertiesNotInList(node, propertyWhiteList);

            return node.toString();
        } catch (IOException e) {
            throw new RESTSerializationException(LOG_PREFIX, e);
        }
    }

    public static void deepParseJSONToDeletePropertiesNotInList(JsonNode jsonNode, List<String> propertyList) {
        // Starts with an empty path and no parent iterator, so a scalar root is never removed.
        deepParseJSONToDeletePropertiesNotInList("", jsonNode, propertyList, null);
    }

    /**
     * With whitelist ["A.B"] on {"A":{"B":1,"C":2},"D":3}, "D" is neither a prefix of nor under an
     * entry and is removed. "A" is a prefix, so the recursion descends; "A.B" equals the entry and
     * stays, and "A.C" is removed, giving {"A":{"B":1}}. An empty whitelist removes every field
     * except those ending in href.
     */
    private static void deepParseJSONToDeletePropertiesNotInList(String currentNodeString,
                                                                 JsonNode jsonNode, List<String> propertyList,
                                                                 Iterator<Map.Entry<String, JsonNode>> parentJsonFields) {
        // ignore if null
        if (propertyList == null) {
            return;
        }

        if (jsonNode == null) {
            return;
        }

        Iterator<Map.Entry<String, JsonNode>> jsonFields = jsonNode.properties().iterator();

        if (jsonFields.hasNext()) {
            while (jsonFields.hasNext()) {
                Map.Entry<String, JsonNode> nextField = jsonFields.next();
                JsonNode nextNode = nextField.getValue();
                String nextLastNodeString = currentNodeString.equals("") ? nextField.getKey() : currentNodeString + "." + nextField.getKey();

                // Array elements keep the array's path with no index, so an entry like
                // ATTRIBUTES.C applies to every element of ATTRIBUTES.
                if (nextNode != null && nextNode.isArray()) {
                    // not to remove the whole array if one of the properties
                    // matched ie.ATTRIBUTES.C
                    if (isPropertyStartWithCurrentPath(nextLastNodeString, propertyList)) {
                        for (JsonNode jsonNodeCompareListItem : nextNode) {
                            deepParseJSONToDeletePropertiesNotInList(nextLastNodeString, jsonNodeCompareListItem, propertyList, null);
                        }
                    } else if (isNotCurrentPathInProperty(nextLastNodeString, propertyList)) {
                        // Removing through the iterator keeps the ongoing loop over this object's
                        // fields valid.
                        jsonFields.remove();
                    }
                } else {
                    if (isPropertyStartWithCurrentPath(nextLastNodeString, propertyList)) {
                        // Handing over this loop's iterator lets a scalar child remove its own
                        // field from this object.
                        deepParseJSONToDeletePropertiesNotInList(nextLastNodeString, nextNode, propertyList, jsonFields);
                    } else if (isNotCurrentPathInProperty(nextLastNodeString, propertyList)) {
                        jsonFields.remove();
                    }
                }
            }
        }
        else if (jsonNode.isArray()) {
            // Reached for a root array or an array directly inside another array; no iterator is
            // passed, so elements themselves are never removed.
            for (JsonNode jsonNodeCompareListItem : jsonNode) {
                deepParseJSONToDeletePropertiesNotInList(currentNodeString, jsonNodeCompareListItem, propertyList, null);
            }
        } else if (parentJsonFields != null && isNotCurrentPathInProperty(currentNodeString, propertyList)) {
            // A leaf or empty object whose path is not covered is removed from its parent object.
            parentJsonFields.remove();
        }
    }

    // The HREF is checked because for resource items for example, the href is the only property that will be not in
    // a property list because it is not a property in its self but a link.
    private static boolean isNotCurrentPathInProperty(String currentNodeString, List<String> propertyList) {
        // A path is covered when it ends in href, equals an entry, or lies under one; for entry A,
        // paths A and A.X.Y are covered but AB is not.
        boolean optIsInList = false;
        if (currentNodeString.toLowerCase().endsWith(ATTRIBUTE_HREF)) {
            optIsInList = true;
        } else {
            int i = 0;
            String property;
            while (!optIsInList && i < propertyList.size()) {
                property = propertyList.get(i);
                optIsInList = currentNodeString.toUpperCase().startsWith(property.toUpperCase() + ".") ||
                        currentNodeString.equalsIgnoreCase(property);
                i++;
            }
        }
        return !optIsInList;
    }

    private static boolean isPropertyStartWithCurrentPath(String currentNodeString, List<String> propertyList) {
        boolean optIsInList = false;
        int i = 0;
        String property;
        while (!optIsInList && i < propertyList.size()) {
            property = propertyList.get(i);
            // Plain string prefix test, so path ATTR also matches entry ATTRIBUTES.C.
            optIsInList = property.toUpperCase().startsWith(currentNodeString.toUpperCase());
            i++;
        }
        return optIsInList;
    }
}
