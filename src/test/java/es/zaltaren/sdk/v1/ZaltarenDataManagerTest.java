/*
 * Exercises the v1 data manager's download and installation of a building's positioning model
 * against the local API server. The first test fetches building 7's model info, installs it and
 * checks the installed file and its stored time. It shows that a second retrieval of the same info
 * stops after validation, then runs the model aps migration over a fresh version 1 database. The
 * second test writes its own archive into the server's store: a zip holding a folder, a file and a
 * nested zip. It then checks how installation lays that archive out on disk. Each test stops the
 * server in a finally block.
 */
package es.zaltaren.sdk.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.internal.CalibrationInfo;
import es.zaltaren.sdk.internal.CalibrationJsonParser;
import es.zaltaren.sdk.internal.DefaultFetchOptions;
import es.zaltaren.sdk.internal.ModelUpdater;
import es.zaltaren.sdk.internal.db.SdkDatabase;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The v1 data manager installs the model of a building from the server, and skips the download while it is current. */
@RunWith(RobolectricTestRunner.class)
public class ZaltarenDataManagerTest {

    @Test
    public void installsTheModelOnceWhileItsGenerationIsUnchanged() throws Exception {
        ApiServer server = SdkMain.startSdk();
        try {
            ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
            ZaltarenDataManager manager = ZaltarenDataManager.getZaltarenDataManager();
            // Kept as Object so the next assertion can print an error result instead of failing on
            // a cast.
            Object fetched = SdkMain.await(h -> manager.repository.fetchBuildingModelInfo("7", new DefaultFetchOptions(), h));
            assertTrue(String.valueOf(fetched), fetched instanceof CalibrationInfo);
            CalibrationInfo info = (CalibrationInfo) fetched;
            // retrieveModel yields the stages reported during retrieval; a first install goes
            // through validation, download and installation.
            assertEquals("[VALIDATION, DOWNLOADING, INSTALLING, finish]", SdkMain.retrieveModel(manager, info).toString());
            File model = new File(new ModelUpdater(info, manager.diskRepository).modelDir, "aps.json");
            assertTrue(model.isFile());
            // The installed model's time equals the info's updatedAt; with the info unchanged, the
            // next retrieval stops after VALIDATION.
            assertEquals(info.getUpdatedAt().getTime(), new ModelUpdater(info, manager.diskRepository).getModelTime());
            assertEquals("[VALIDATION, finish]", SdkMain.retrieveModel(manager, info).toString());
            // A database of version 1 gets the installed model's aps as its migration to version 2 runs
            SupportSQLiteDatabase db = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                    .builder(RuntimeEnvironment.getApplication()).callback(new SupportSQLiteOpenHelper.Callback(1) {
                        // Version 1 with empty create and upgrade hooks, so this callback adds no
                        // tables of its own before the migration runs.
                        @Override public void onCreate(SupportSQLiteDatabase d) { }
                        @Override public void onUpgrade(SupportSQLiteDatabase d, int from, int to) { }
                    }).build()).getWritableDatabase();
            // Must come after the installation above, since the building 7 rows checked below come
            // from that model's aps.
            SdkDatabase.Companion.getModelApsMigration().migrate(db);
            try (Cursor aps = db.query("SELECT * FROM model_aps WHERE buildingId = '7'")) {
                assertTrue(aps.getCount() > 0);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void unpacksANestedZipIntoAFolderOfItsNameAndTheFoldersOfTheArchive() throws Exception {
        ApiServer server = SdkMain.startSdk();
        try {
            ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
            ByteArrayOutputStream inner = new ByteArrayOutputStream(), outer = new ByteArrayOutputStream();
            // The inner archive holds a single aps.json with an empty JSON array.
            try (ZipOutputStream zip = new ZipOutputStream(inner)) {
                zip.putNextEntry(new ZipEntry("aps.json"));
                zip.write("[]".getBytes());
            }
            try (ZipOutputStream zip = new ZipOutputStream(outer)) {
                // A bare directory entry, then a file inside it, then the inner archive stored as
                // a plain entry.
                zip.putNextEntry(new ZipEntry("maps/"));
                zip.putNextEntry(new ZipEntry("maps/1.json"));
                zip.write("{}".getBytes());
                zip.putNextEntry(new ZipEntry("wifi.zip"));
                zip.write(inner.toByteArray());
            }
            // The archive goes where the info's download path points, inside the server's store.
            Path file = server.store.resolve("api/v1/buildings/B9/model.zip");
            Files.createDirectories(file.getParent());
            Files.write(file, outer.toByteArray());
            // Parsed here instead of fetched, so the download path points at the archive written
            // above.
            CalibrationInfo info = CalibrationJsonParser.INSTANCE.parse(new JSONObject("{\"id\": \"B9\", \"calibration_model\": "
                    + "{\"id\": \"M9\", \"updated_at\": \"2026-01-15T10:00:00.000Z\", \"download\": \"api/v1/buildings/B9/model.zip\"}}"));
            ZaltarenDataManager manager = ZaltarenDataManager.getZaltarenDataManager();
            assertEquals("[VALIDATION, DOWNLOADING, INSTALLING, finish]", SdkMain.retrieveModel(manager, info).toString());
            File modelDir = new ModelUpdater(info, manager.diskRepository).modelDir;
            // The nested wifi.zip is unpacked into a folder named after it without the extension,
            // beside the archive's own folders, and the zip itself is not kept.
            assertTrue(new File(modelDir, "wifi/aps.json").isFile());
            assertTrue(new File(modelDir, "maps/1.json").isFile());
            assertFalse(new File(modelDir, "wifi.zip").exists());
        } finally {
            server.stop();
        }
    }
}
