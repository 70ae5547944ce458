/*
 * Checks how model entities travel in Bundles: asJson gives each a {name, content} object, zipJson
 * collects them, asRequest or asResponse stores the text under DATA with a TYPE code, and findIn
 * picks an entry by class and parses its content back, yielding null when none fits.
 */
package com.prilevik.tobservice.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.prilevik.tobservice.model.Date;
import com.prilevik.tobservice.model.ServiceVersion;
import com.prilevik.tobservice.model.Switch;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilsTest {

    @Test
    public void entitiesTravelAsNamedJsonAndParseBack() {
        Bundle request = BundleUtils.asRequest(BundleUtils.zipJson(new Date(2025, 3, 18).asJson(), Switch.ON.asJson()));
        assertEquals(MessageConstant.Type.TYPE_REQUEST, request.getInt(MessageConstant.TYPE));
        // Entries keep the order zipJson received them in, and Switch.ON goes out as the number 1
        // under value.
        assertEquals("[{\"name\":\"Date\",\"content\":{\"year\":2025,\"month\":3,\"day\":18}},"
                + "{\"name\":\"Switch\",\"content\":{\"value\":1}}]", request.getString(MessageConstant.DATA));
        Date date = BundleUtils.findIn(request, Date.class);
        assertEquals(18, date.day);
        assertEquals(Switch.ON, BundleUtils.findIn(request, Switch.class));
        // A class with no entry gives null rather than an exception.
        assertNull(BundleUtils.findIn(request, ServiceVersion.class));
    }

    @Test
    public void responseEntityUsesItsWireNames() {
        Bundle response = BundleUtils.asResponse(BundleUtils.zipJson(new ServiceVersion("7", "1.7", "2025", "abc").asJson()));
        assertEquals(MessageConstant.Type.TYPE_RESPONSE, response.getInt(MessageConstant.TYPE));
        // Only the versionCode pair is pinned, so the other fields may change order without
        // breaking this check.
        assertTrue(response.getString(MessageConstant.DATA).contains("\"versionCode\":\"7\""));
        assertEquals("abc", BundleUtils.findIn(response, ServiceVersion.class).lastCommitID);
    }

    @Test
    public void entityWithNullContentIsNotFound() {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", "ServiceVersion");
        // Gson stores a null member as JsonNull, and findIn has to treat that like a missing
        // entity.
        entry.add("content", null);
        assertNull(BundleUtils.findIn(BundleUtils.zipJson(entry), ServiceVersion.class));
    }

    @Test
    public void unsupportedReplyCarriesTheErrorAndNoEntity() {
        // The error reply holds the code and the method string but no entities.
        Bundle reply = MessageConstant.unSupportedBundle("method://nothing");
        assertEquals(MessageConstant.ERROR_CODE_UNSUPPORTED, reply.getInt(MessageConstant.ERROR));
        assertEquals("method://nothing", BundleUtils.method(reply));
        assertNull(BundleUtils.findIn(reply, ServiceVersion.class));
    }
}
