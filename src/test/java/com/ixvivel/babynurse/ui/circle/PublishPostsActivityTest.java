/*
 * Robolectric tests of writing a post in PublishPostsActivity and editing its images in
 * ImagePreviewActivity. open() grants storage permission and starts the editor for the 孕期营养
 * circle. pickImage drives the chooser dialog, answers the gallery pick with a file, and waits
 * until the RichTextEditor holds one more image. image() writes real JPEGs into a per-test
 * TemporaryFolder. The preview is built as its own activity from the intent the editor started,
 * and its result code and intent are copied back into the editor with receiveResult, which is how
 * draft changes reach the editor.
 */
package com.ixvivel.babynurse.ui.circle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.views.BNProgressDialog;
import com.ixvivel.babynurse.views.richtexteditor.DataImageView;
import com.ixvivel.babynurse.views.richtexteditor.RichTextEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post with images, and previewing or deleting a draft image. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostsActivityTest {
    /**
     * Gives each test a fresh folder for its JPEGs; the files are removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so this circle is looked up again for each test.
     */
    private final JSONObject circle = TestBNApplication.server.circle.circleNamed("孕期营养");

    @Test
    public void titleTextAndTwoImagesPublishAsHtmlAndShowInTheCircle() throws Exception {
        login("13800000031");
        PublishPostsActivity publish = open();
        // Publishing with no title shows the 请输入标题 toast and leaves the activity open.
        publish.findViewById(R.id.title_tv_right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        ((EditText) publish.findViewById(R.id.act_publish_posts_et_title)).setText("孕期补铁");
        RichTextEditor editor = publish.findViewById(R.id.act_publish_posts_rte_content);
        // Child 0 of the editor is its first text field; picked images and new text fields are
        // added after it.
        EditText body = (EditText) editor.getChildAt(0);
        body.setText("多吃红肉和菠菜");
        // The caret is put at the end so both images are inserted after the text, which the
        // expected HTML below depends on.
        body.setSelection(body.length());
        pickImage(publish, image("a.jpg", 400, 300));
        pickImage(publish, image("b.jpg", 300, 400));
        List<RichTextEditor.EditData> images = editor.getAllImage();
        assertEquals(2, images.size());

        publish.findViewById(R.id.title_tv_right).performClick();
        // Finishing the activity is the sign that the publish call returned.
        waitFor(publish::isFinishing);
        JSONObject post = TestBNApplication.server.store.first("posts", row -> "孕期补铁".equals(row.getString("title")));
        // The content is stored as one paragraph: the text, then one img tag per image in pick
        // order, each with the URL the editor holds for it.
        assertEquals("<p>多吃红肉和菠菜<img alt=\"\" src=\"" + images.get(0).imagePath + "\" /><img alt=\"\" src=\""
                + images.get(1).imagePath + "\" /></p>", post.getString("content"));
        for (RichTextEditor.EditData image : images) {
            // Each image path in the draft is already the server's /files/ URL, so images are
            // uploaded when picked and not at publish time.
            assertTrue(image.imagePath.startsWith(TestBNApplication.server.host() + "/files/"));
        }

        ForumGroup group = new ForumGroup();
        group.setId(circle.getIntValue("id"));
        // The ForumGroup carries only the circle id, which is enough for the detail screen to load
        // the circle's posts. The looper is then run one second ahead so delayed work on the main
        // thread is done.
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("circle", group)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView posts = detail.findViewById(R.id.act_circle_detail_rv_posts);
        waitFor(() -> Views.shows(posts, "孕期补铁"));
    }

    @Test
    public void replacingAndDeletingImagesInThePreviewChangeTheDraft() throws Exception {
        login("13800000032");
        PublishPostsActivity publish = open();
        pickImage(publish, image("a.jpg", 400, 300));
        pickImage(publish, image("b.jpg", 300, 400));
        RichTextEditor editor = publish.findViewById(R.id.act_publish_posts_rte_content);
        String firstUrl = editor.getAllImage().get(0).imagePath;
        View first = null;
        // Walking from the last child to the first leaves first on the lowest-index image view,
        // which is the first image in the draft.
        for (int i = editor.getChildCount() - 1; i >= 0; i--) {
            if (editor.getChildAt(i) instanceof DataImageView) {
                first = editor.getChildAt(i);
            }
        }
        first.performClick();
        Intent toPreview = shadowOf(publish).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
        TextView count = preview.findViewById(R.id.act_image_preview_tv_count);
        // The counter reads position/total, so the first of two images shows 1/2.
        assertEquals("1/2", count.getText().toString());

        preview.findViewById(R.id.act_image_preview_fl_change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_btn_photos).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("c.jpg", 200, 200))));
        // Replacing an image uploads it behind a BNProgressDialog. The wait ends when that dialog
        // is the latest one and has closed, meaning the upload is over.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BNProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        ((ViewPager) preview.findViewById(R.id.act_image_preview_vg)).setCurrentItem(1);
        // After moving to the second image, deleting it needs the prompt's confirmation, and the
        // counter then drops to 1/1.
        preview.findViewById(R.id.act_image_preview_fl_delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals("1/1", count.getText().toString());
        preview.findViewById(R.id.act_image_preview_iv_back).performClick();

        // Back in the preview sets its result, and handing that result to the editor applies the
        // replace and the delete to the draft.
        shadowOf(publish).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        List<RichTextEditor.EditData> images = editor.getAllImage();
        assertEquals(1, images.size());
        assertNotEquals(firstUrl, images.get(0).imagePath);
        // One image is left, the replaced first one, now at a new uploaded URL; the deleted second
        // image is gone.
        assertTrue(images.get(0).imagePath.startsWith(TestBNApplication.server.host() + "/files/"));
    }

    @Test
    public void anImagePutMidTextBeforeAnotherFieldKeepsTheTextAfterTheCaret() throws Exception {
        login("13800000033");
        PublishPostsActivity publish = open();
        RichTextEditor editor = publish.findViewById(R.id.act_publish_posts_rte_content);
        EditText body = (EditText) editor.getChildAt(0);
        body.setText("多吃红肉补铁");
        // With the caret after the third character, the image goes between the two halves of the
        // text. The text after the caret therefore ends up in a field of its own after the image.
        body.setSelection(3);
        pickImage(publish, image("a.jpg", 400, 300));
        editor.getChildAt(1).performClick();
        Intent toPreview = shadowOf(publish).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.act_image_preview_fl_delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        shadowOf(publish).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Deleting that image from the preview must not lose either half of the text; texts()
        // joins all fields, so a split text still equals the original.
        assertEquals("多吃红肉补铁", texts(editor));

        body.requestFocus();
        // This time the caret is in the first field, which is followed by other fields. The new
        // image must land at child 1 and keep the text after the caret.
        body.setSelection(1);
        pickImage(publish, image("b.jpg", 300, 400));
        assertEquals("多吃红肉补铁", texts(editor));
        assertTrue(editor.getChildAt(1) instanceof DataImageView);
    }

    /** The texts of the editor's fields, in order. */
    private static String texts(RichTextEditor editor) {
        // Skips image views and appends every EditText's text in child order, so a text split
        // around an image compares equal to the unsplit original.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof EditText) {
                texts.append(((EditText) editor.getChildAt(i)).getText());
            }
        }
        return texts.toString();
    }

    @Test
    public void aPhotoTheCompressorCannotReadIsUploadedAsItIsAndKept() throws Exception {
        // Turning off invalid image data lets compression of this file fail the way it would on a
        // device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, what is no picture decodes to nothing
        login("13800000033");
        PublishPostsActivity publish = open();
        File photo = folder.newFile("d.jpg");
        // The bytes are no picture, so the compressor cannot read them; the picked file must still
        // exist afterwards.
        Files.write(photo.toPath(), "not a picture".getBytes());
        pickImage(publish, photo);
        assertTrue(photo.exists());

        RichTextEditor editor = publish.findViewById(R.id.act_publish_posts_rte_content);
        // Clicking every image view here starts exactly one preview, because only one image was
        // picked.
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DataImageView) {
                editor.getChildAt(i).performClick();
            }
        }
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.act_image_preview_fl_change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_btn_photos).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BNProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // Replacing the image with the same unreadable photo also uploads it without removing the
        // file.
        assertTrue(photo.exists());
    }

    private PublishPostsActivity open() {
        // Grants WRITE_EXTERNAL_STORAGE before the activity starts, so its permission check
        // passes, and passes the circle id as type_id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishPostsActivity.class)
                .putExtra("type_id", circle.getIntValue("id"));
        return Robolectric.buildActivity(PublishPostsActivity.class, intent).setup().get();
    }

    /** Adds an image as a person does: 添加图片, 相册, and the gallery answers with the file. */
    private static void pickImage(PublishPostsActivity publish, File file) {
        RichTextEditor editor = publish.findViewById(R.id.act_publish_posts_rte_content);
        // The image count before the pick is kept so the wait below ends only when this pick's
        // image, uploaded, is in the draft.
        int before = editor.getAllImage().size();
        publish.findViewById(R.id.act_publish_posts_tv_select_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_select_image_btn_photos).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The 相册 button must start an ACTION_PICK request; the file URI is then returned as if the
        // gallery had answered with RESULT_OK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> editor.getAllImage().size() == before + 1);
    }

    /** A real JPEG file of the given size. */
    private File image(String name, int width, int height) throws Exception {
        // Fills a gradient so the file is a decodable JPEG with real content. Red grows with x and
        // green with y; for example, with width 400, x = 200 gives red 200 * 255 / 400 = 127.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
            }
        }
        File file = folder.newFile(name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
