/*
 * Robolectric tests that drive the app's screens with the stub camera, which shows the picture
 * file named by the camera.N property. Each test starts from an emptied MAIN_DIR and camera 1
 * showing FACE; most tests then add role pictures to ROLE_DIR and open the face screen through
 * MainActivity's start button. Saved photos are checked by their pixel difference from FACE or
 * MIRRORED. Screen changes are followed by taking each activity's next started intent and bringing
 * it up as Android would.
 */
package com.elroria.cv.face.stealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceStealerTest {

    private static final String FACE = new File("src/test/resources/face.jpg").getAbsolutePath();
    private static final String MIRRORED = new File("src/test/resources/mirrored.jpg").getAbsolutePath();
    /** Inside the swapped part of FACE's face, and a band above that face. */
    private static final Rect FACE_MIDDLE = new Rect(100, 90, 50, 50);
    private static final Rect ABOVE = new Rect(0, 0, 256, 60);

    @Before
    public void clean() throws Exception {
        System.clearProperty("camera.0");
        // Only camera 1, the one the face screen uses first, shows FACE; camera 0 has no picture,
        // so the stub delivers no frame from it.
        System.setProperty("camera.1", FACE);
        File main = new File(Constant.MAIN_DIR);
        if (main.exists()) {
            // Reverse order puts children before their folders, because File.delete fails on a
            // folder that is not empty; this clears photos and roles left by earlier tests.
            Files.walk(main.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static File addRole(String picture) throws Exception {
        // Keeps the picture's file name so the role can be found again in ROLE_DIR's listing;
        // adding the same picture twice would make Files.copy throw.
        File role = new File(Constant.ROLE_DIR, new File(picture).getName());
        role.getParentFile().mkdirs();
        Files.copy(new File(picture).toPath(), role.toPath());
        return role;
    }

    /** The activity that from started last, brought up as Android would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the activity with that intent, so getIntent works, and setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ProcessActivity faceScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.start).performClick();
        return (ProcessActivity) next(main);
    }

    /** Mean difference per channel between a saved photo and FACE inside region. */
    private static double change(String photo, Rect region) {
        return difference(photo, FACE, region);
    }

    private static double difference(String photo, String picture, Rect region) {
        Mat diff = new Mat();
        // absdiff needs both images decoded at the same size and type; imread gives BGR, so val[0]
        // below is the blue channel's sum.
        Core.absdiff(Imgcodecs.imread(photo), Imgcodecs.imread(picture), diff);
        // Dividing by the region's pixel count gives a mean from 0 to 255, e.g. a sum of 25000
        // over the 50x50 FACE_MIDDLE gives 10.
        return Core.sumElems(diff.submat(region)).val[0] / region.area();
    }

    @Test
    public void swapsRoleFaceIntoCameraFrame() throws Exception {
        addRole(MIRRORED);
        String photo = faceScreen().save();
        // Over 10 inside the face means the middle was replaced, and under 3 above it means the
        // rest of the frame stayed as the camera gave it.
        assertTrue(change(photo, FACE_MIDDLE) > 10);
        assertTrue(change(photo, ABOVE) < 3);
    }

    @Test
    public void frameWithoutFaceGetsMessageAndNothingToSave() throws Exception {
        addRole(MIRRORED);
        File blank = new File(Constant.MAIN_DIR, "blank.png");
        // A uniform grey frame 400 wide and 200 high with no face; its folder exists because
        // addRole just created ROLE_DIR under MAIN_DIR.
        Imgcodecs.imwrite(blank.getPath(), new Mat(200, 400, org.opencv.core.CvType.CV_8UC3, new org.opencv.core.Scalar(40, 40, 40)));
        System.setProperty("camera.1", blank.getPath());
        ProcessActivity activity = faceScreen();
        assertNull(activity.save());
        View cameraView = activity.findViewById(R.id.cameraView);
        Bitmap shown = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        cameraView.draw(new Canvas(shown));
        int drawn = 0;
        for (int x = 50; x < 350; x++) {
            for (int y = 85; y < 105; y++) {
                // 0xff282828 is the frame's own opaque grey, 40 in each channel, so any other
                // pixel in this 300x20 band is something drawn over the frame.
                if (shown.getPixel(x, y) != 0xff282828) drawn++;
            }
        }
        assertTrue(drawn > 50);
    }

    @Test
    public void saveWritesNumberedPhotos() throws Exception {
        addRole(MIRRORED);
        ProcessActivity activity = faceScreen();
        activity.findViewById(R.id.save).performClick();
        activity.findViewById(R.id.save).performClick();
        // Each tap saves one more photo, so two taps in a cleared folder give numbers 1 and 2.
        assertTrue(new File(Constant.MAIN_DIR, "ELRORIA1.jpeg").exists());
        assertTrue(new File(Constant.MAIN_DIR, "ELRORIA2.jpeg").exists());
        assertEquals("Saved in /sdcard/FACESTEAL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchCameraProcessesTheOtherCamera() throws Exception {
        addRole(MIRRORED);
        System.clearProperty("camera.1");
        System.setProperty("camera.0", FACE);
        ProcessActivity activity = faceScreen();
        // Camera 1 now has no picture, so no frame is processed and save gives null until the
        // switch moves to camera 0.
        assertNull(activity.save());
        activity.findViewById(R.id.switch_camera).performClick();
        assertTrue(change(activity.save(), FACE_MIDDLE) > 10);
    }

    @Test
    public void tappedRoleIsSwappedIn() throws Exception {
        File[] roles = {addRole(FACE), addRole(MIRRORED)};
        ProcessActivity activity = faceScreen();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Role pictures are listed a fifth of the display wide.
        int width = activity.getResources().getDisplayMetrics().widthPixels / 5;
        assertEquals(width, list.getAdapter().getView(0, null, list).getLayoutParams().width);
        // Positions are looked up in listFiles order rather than taken from the order of the
        // addRole calls, because listFiles gives no fixed order.
        java.util.List<File> listed = Arrays.asList(new File(Constant.ROLE_DIR).listFiles());
        list.performItemClick(null, listed.indexOf(roles[1]), 0);
        String second = activity.save();
        // With MIRRORED's face swapped in, the middle is nearer MIRRORED than FACE; the FACE role
        // below gives the reverse.
        assertTrue(difference(second, MIRRORED, FACE_MIDDLE) < change(second, FACE_MIDDLE));
        list.performItemClick(null, listed.indexOf(roles[0]), 0);
        String first = activity.save();
        assertTrue(change(first, FACE_MIDDLE) < difference(first, MIRRORED, FACE_MIDDLE));
    }

    @Test
    public void addRoleCopiesPickedPictureAndCancelAddsNothing() throws Exception {
        ProcessActivity activity = faceScreen();
        activity.findViewById(R.id.roleAdd).performClick();
        RoleAddActivity add = (RoleAddActivity) next(activity);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers MIRRORED's file as the picker's result, so RoleAddActivity copies it into
        // ROLE_DIR.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(MIRRORED))));
        assertEquals(1, new File(Constant.ROLE_DIR).list().length);
        // RoleAddActivity then starts a fresh face screen, whose list already holds the new role.
        ProcessActivity fresh = (ProcessActivity) next(add);
        assertEquals(1, ((ListView) fresh.findViewById(R.id.listView)).getAdapter().getCount());

        fresh.findViewById(R.id.roleAdd).performClick();
        RoleAddActivity cancelled = (RoleAddActivity) next(fresh);
        // A cancelled pick with no data copies nothing, yet the activity still finishes.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, new File(Constant.ROLE_DIR).list().length);
        assertTrue(cancelled.isFinishing());
    }

    private static int galleryCount(ProcessActivity activity) throws Exception {
        activity.findViewById(R.id.gallery).performClick();
        assertTrue(activity.isFinishing());
        // GalleryActivity's content is a bare ListView, so it is the content frame's only child.
        ViewGroup content = next(activity).findViewById(android.R.id.content);
        return ((ListView) content.getChildAt(0)).getCount();
    }

    @Test
    public void galleryListsSavedPhotos() throws Exception {
        // Before any save MAIN_DIR does not exist, so the gallery shows nothing.
        assertEquals(0, galleryCount(faceScreen()));
        addRole(MIRRORED);
        ProcessActivity activity = faceScreen();
        activity.save();
        activity.save();
        // Two saves give two files; ROLE_DIR is a folder and is not counted.
        assertEquals(2, galleryCount(activity));
    }

    @Test
    public void homeOpensMainWhoseButtonOpensFaceScreen() throws Exception {
        ProcessActivity activity = faceScreen();
        activity.findViewById(R.id.home).performClick();
        // Going home closes the face screen rather than leaving it beneath the start screen.
        assertTrue(activity.isFinishing());
        MainActivity main = (MainActivity) next(activity);
        main.findViewById(R.id.start).performClick();
        assertTrue(next(main) instanceof ProcessActivity);
    }
}
