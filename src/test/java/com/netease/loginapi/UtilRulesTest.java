/*
 * Calls three helpers from the util package directly and checks their results: Files copying and
 * cutting, ByteUnit conversions, and ReflectUtil picking a constructor by argument type.
 */
package com.netease.loginapi;

import com.netease.loginapi.util.ByteUnit;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.ReflectUtil;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The utilities' own rules: file copy and cut, unit conversion and reflective construction.
 */
public class UtilRulesTest extends SdkTestBase {

    @Test
    public void cutKeepsTheSourceWhenTheTargetCannotBeReplaced() throws Exception {
        File dir = context.getCacheDir();
        File source = new File(dir, "source.txt");
        Files.dumpText(source, "data");
        File target = new File(dir, "taken");
        // Writing a file inside `target` makes it a non-empty directory, so the cut cannot replace
        // it; `cut` then returns null and the source file must survive.
        Files.ensureExist(new File(target, "inside.txt"));

        assertNull(Files.cut(source.getPath(), target.getPath()));
        assertTrue(source.exists());
    }

    @Test
    public void byteUnitsConvertByPowersOf1024() {
        // A unit converts by powers of 1024, so 1 MB is 1024 KB and 1024 × 1024 = 1048576 bytes,
        // and 2048 KB is 2 MB.
        assertEquals(1f, ByteUnit.MB.toMb(1), 0f);
        assertEquals(1024f, ByteUnit.MB.toKb(1), 0f);
        assertEquals(1048576L, ByteUnit.MB.toBytes(1));
        assertEquals(2f, ByteUnit.KB.toKb(2), 0f);
        assertEquals(2f, ByteUnit.KB.toMb(2048), 0f);
        assertEquals(5120L, ByteUnit.KB.toBytes(5));
        assertEquals(2f, ByteUnit.BYTE.toKb(2048), 0f);
        assertEquals(1f, ByteUnit.BYTE.toMb(1048576), 0f);
    }

    /**
     * The two constructors differ only in parameter type, and the Integer one ignores its
     * argument. A name of "x" therefore shows the String constructor was chosen from the
     * argument's type.
     */
    public static class Named {
        public final String name;

        public Named(Integer number) {
            name = "number";
        }

        public Named(String text) {
            name = text;
        }
    }

    @Test
    public void newInstanceWithArgsTakesTheConstructorOfTheArgumentTypes() throws Exception {
        assertEquals("x", ((Named) ReflectUtil.newInstanceWithArgs(Named.class, "x")).name);
    }
}
