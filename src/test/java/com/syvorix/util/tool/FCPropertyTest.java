/*
 * Checks FCProperty against a real properties file in a temporary folder. A key is read, rewritten
 * and read again, and the other key in the file must survive the write. A missing file or a
 * directory path gives null, and setting a key on a missing file does not create it.
 */
package com.syvorix.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.syvorix.test.DvbTestCase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

public class FCPropertyTest extends DvbTestCase {
    /**
     * JUnit makes a fresh folder before each test and deletes it after, so each test starts with
     * no files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readAndSetAKey() throws Exception {
        File file = tmp.newFile("city_conf.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write("region_code=12\ncity=A\n");
        }
        assertEquals("12", FCProperty.getProperties(file.getPath()).getProperty("region_code"));

        FCProperty.setPropertyKeyValue(file.getPath(), "region_code", "34");
        Properties after = FCProperty.getProperties(file.getPath());
        assertEquals("34", after.getProperty("region_code"));
        // The write targeted only region_code, so city reading back as A shows the rest of the
        // file is kept.
        assertEquals("A", after.getProperty("city"));
    }

    @Test
    public void missingFile() {
        File missing = new File(tmp.getRoot(), "missing.properties");
        assertNull(FCProperty.getProperties(missing.getPath()));
        // A path that names a directory also gives null rather than an exception.
        assertNull(FCProperty.getProperties(tmp.getRoot().getPath()));
        FCProperty.setPropertyKeyValue(missing.getPath(), "k", "v");
        assertFalse(missing.exists());
    }
}
