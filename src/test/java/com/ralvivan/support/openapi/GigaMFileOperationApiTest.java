/*
 * Brings the module up through SuperModuleOpenApi with the Banan113BTProgress process, waits for
 * its property report and its time sync, and then drives GigaMFileOperationApi's browse and delete
 * calls. Both callback kinds are flattened into strings on one queue, so next returns each call's
 * result in the order it arrived.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.standin.SuperModuleStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing and deleting the files the module holds. */
@RunWith(RobolectricTestRunner.class)
public class GigaMFileOperationApiTest {

    private ModuleLink link;
    private SuperModuleStandIn module;
    /**
     * Browse results are queued as code/fileType/json and operation results as code:state.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        module = link.module;
        final BlockingQueue<Object> up = new LinkedBlockingQueue<>();
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banan113BTProgress, new SuperModuleOpenApi.ModuleInitUiCallback() {
            @Override
            public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
                up.add(property);
            }

            @Override
            public void reportState(int errState, String errDetail) {
            }

            @Override
            public void powerOffReport() {
            }
        });
        // Initialisation must finish before any file call: the property report is awaited for 5
        // seconds, then the module's syncedTime is polled until it is set.
        assertNotNull(up.poll(5, TimeUnit.SECONDS));
        assertTrue(ModuleLink.eventually(() -> module.syncedTime != null));
        GigaMFileOperationApi.init(new GigaMFileOperationApi.FileOperateCallBack() {
            @Override
            public void browsetRve(int code, int fileType, JSONObject jsonObject) {
                results.add(code + "/" + fileType + "/" + jsonObject);
            }

            @Override
            public void resultRve(int code, String state) {
                results.add(code + ":" + state);
            }
        });
    }

    @After
    public void tearDown() {
        link.close();
    }

    private String next() throws InterruptedException {
        // Waits 5 seconds; a null result means the module never answered, and the test fails with
        // "no result".
        String r = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    @Test
    public void browseListsThePathsFilesAndDeleteRemovesThem() throws Exception {
        GigaMFileOperationApi.browseFiles(1);
        // The split limit of 3 keeps any slash inside the JSON within the third part.
        String[] browse = next().split("/", 3);
        assertEquals("0", browse[0]);
        assertEquals("1", browse[1]);
        // File type 1 lists two files and file type 3 lists three, as the module holds them.
        assertEquals(2, new JSONObject(browse[2]).getInt("fileNumber"));
        GigaMFileOperationApi.browseFiles(3);
        assertEquals(3, new JSONObject(next().split("/", 3)[2]).getInt("fileNumber"));

        // Only entries with selected set to true are deleted. Here old.pcap is removed and
        // capture0.pcap stays, as the next browse shows with a fileNumber of 1.
        GigaMFileOperationApi.deleteFiles(new JSONObject().put("option", new JSONArray()
                .put(new JSONObject().put("filename", "old.pcap").put("selected", "true"))
                .put(new JSONObject().put("filename", "capture0.pcap").put("selected", "false"))));
        assertEquals("0:删除成功", next());
        GigaMFileOperationApi.browseFiles(1);
        JSONObject left = new JSONObject(next().split("/", 3)[2]);
        assertEquals(1, left.getInt("fileNumber"));
        assertEquals("capture0.pcap", left.getJSONArray("data").getJSONObject(0).getString("fileName"));

        // Deleting old.pcap a second time, after it is already gone, gives result code 1 instead
        // of 0.
        GigaMFileOperationApi.deleteFiles(new JSONObject().put("option", new JSONArray()
                .put(new JSONObject().put("filename", "old.pcap").put("selected", "true"))));
        assertEquals("1:删除失败", next());
    }
}
