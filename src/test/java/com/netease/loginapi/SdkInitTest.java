/*
 * Tests SDK initialisation. The new and old init requests must store an id and a key that match a
 * client standIn has registered, and a first request must trigger init on its own. An unknown
 * product must fail, createAPI must refuse missing arguments, and a setting set to null must read
 * back as null. Each test starts from the clean NEConfig that SdkTestBase prepares.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

import org.junit.Test;

import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SdkInitTest extends SdkTestBase {

    @Test
    public void initStoresTheIdAndKeyTheServiceIssued() {
        Result result = await(new Result() {{
            URSdk.attach(this).requestInitMobApp();
        }});

        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.SDK_INIT, result.api);
        // checkIfInit is told which init way to check, so the new request must mark NEW_INIT_WAY.
        assertTrue(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY));
        SignInStandIn.SdkClient client = standIn.sdkClient(NEConfig.getId());
        assertNotNull(client);
        assertEquals(client.key, NEConfig.getKey());
    }

    @Test
    public void oldInitStoresTheIdAndKeyOfTheTextReply() {
        Result result = await(new Result() {{
            URSdk.attach(this).requestInitMobAppOld();
        }});

        assertTrue(result.toString(), result.success);
        assertTrue(NEConfig.checkIfInit(NEConfig.OLD_INIT_WAY));
        // The old request reads a text reply, yet it must store the same kind of registered id and
        // key.
        assertEquals(standIn.sdkClient(NEConfig.getId()).key, NEConfig.getKey());
    }

    @Test
    public void aRequestBeforeInitInitsFirst() {
        // This precondition holds because setup leaves the SDK uninitialised.
        assertFalse(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY));

        Result result = await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});

        // A successful login plus the init flag show that the login request ran init first.
        assertTrue(result.toString(), result.success);
        assertTrue(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY));
        assertNotNull(standIn.sdkClient(NEConfig.getId()));
    }

    @Test
    public void anUnknownProductEndsInOnErrorWithTheServiceCode() throws Exception {
        // reset clears the state made in setup before the API is created again for a product the
        // service does not know.
        NEConfig.reset();
        createApi("no-such-product");

        Result result = await(new Result() {{
            URSdk.attach(this).requestInitMobApp();
        }});

        assertFalse(result.success);
        assertEquals(URSException.BUSINESS, result.type);
        assertEquals(SignInStandIn.CODE_UNKNOWN_PRODUCT, result.code);
        // A failed init must leave the SDK marked as uninitialised.
        assertFalse(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY));
    }

    @Test
    public void createApiRefusesAnEmptyProductOrKey() {
        try {
            // An empty product and a null service key each throw SDKInitException at once.
            NELoginAPIFactory.createAPI(context, "", standIn.servicePublicKeyHex(), standIn.productPrivateKeyHex());
            fail();
        } catch (SDKInitException expected) {
        }
        try {
            NELoginAPIFactory.createAPI(context, standIn.product(), null, standIn.productPrivateKeyHex());
            fail();
        } catch (SDKInitException expected) {
        }
    }

    @Test
    public void aSettingSetToNullReadsBackAsNull() {
        // A value is stored first, so the test shows that null replaces a stored value rather than
        // just reading an unset one.
        NEConfig.setAccessToken("access-1");
        NEConfig.setAccessToken(null);

        assertNull(NEConfig.getAccessToken());
    }
}
