package com.braralor.marketyard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.adapter.SubCommentAdapter;
import stub.server.StubServer;

/**
 * Community jobs (issue 9): ask a question with a photo, answer, reply, like and delete, chat in a
 * crop group with a picture, open news and a video, and follow a crop, against the stand-in
 * backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    static {
        // Retrofit takes the platform from the VM name: as on a device, callbacks come on the
        // main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    private StubServer server;
    private Application app;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private JsonArray call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18089/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.has("data") && reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : new JsonArray();
    }

    /** Registers a user on the stand-in and logs the app in as that user; returns {uid, pin}. */
    private String[] logIn(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        // the user row as the app reads it after the OTP (user/refresh)
        JsonObject row = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}")
                .get(0).getAsJsonObject();
        UserDetailsModel model = new Gson().fromJson(row, UserDetailsModel.class);
        model.setPinNo(pin);
        model.setLid("250101001");
        model.setLocationEnglishName("Maharashtra|Pune|Haveli|Wagholi");
        SavedUserDetails.getInstance().saveUserDetails(model, true);
        return new String[]{model.getUid(), pin};
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private AppCompatActivity host() {
        if (host == null) {
            host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        }
        return host;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Picks a photo for the screen (request 200, after a click on addImageId unless 0) and lets
     * the crop screen answer (request 203).
     */
    private void attachPhoto(Activity activity, int addImageId) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (addImageId != 0) {
            click(activity, addImageId);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SubBusinessTypeModel crop(String pid, String name) {
        SubBusinessTypeModel model = new SubBusinessTypeModel();
        model.setDetails(pid, name, name);
        return model;
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void questionWithoutProductIsRefusedAndOneWithAPhotoIsPosted() throws Exception {
        logIn("9876511001", "Ravi");

        // From the Q&A list's filter: no crop given, so the product must be picked first.
        IntentUtils.goToAddQuestionAnswerActivity(host(), null, false, null);
        AddQuestionAnswerActivity blank = Robolectric.buildActivity(AddQuestionAnswerActivity.class,
                shadowOf(host()).getNextStartedActivity()).setup().get();
        type(blank, R.id.edt_ques_desc, "When to sow?");
        click(blank, R.id.btnBottom);
        assertEquals(app.getString(R.string.please_select_a_product), ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}").size());

        // From the feed's crop strip: the crop is the product.
        IntentUtils.goToAddQuestionAnswerActivity(host(), null, false, crop("120101", "Red Onion"));
        AddQuestionAnswerActivity activity = Robolectric.buildActivity(AddQuestionAnswerActivity.class,
                shadowOf(host()).getNextStartedActivity()).setup().get();
        type(activity, R.id.edt_ques_desc, "Leaves turn yellow, what to spray?");
        attachPhoto(activity, R.id.llAddImg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.question_img).getVisibility());
        click(activity, R.id.btnBottom);
        waitFor(activity::isFinishing);

        assertEquals(3, shadowOf(activity).getResultCode());
        JsonObject topic = call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"pid\":\"120101\",\"fetchcount\":1,\"fetchsize\":20}")
                .get(0).getAsJsonObject();
        assertEquals("Leaves turn yellow, what to spray?", topic.get("tdesc").getAsString());
        assertEquals("Red Onion#Red Onion", topic.get("tname").getAsString());
        assertTrue(topic.get("haspic").getAsBoolean());
    }

    /** Posts a question on the stand-in as the given user; returns it as the lists read it. */
    private TopicModel question(String[] user, String text) throws Exception {
        call("topic/add", "{\"lid\":\"250101001\",\"uid\":\"" + user[0] + "\",\"pinnumber\":\"" + user[1]
                + "\",\"ttype\":\"2\",\"tname\":\"Red Onion#Red Onion\",\"tdesc\":\"" + text + "\",\"pid\":\"120101\"}");
        JsonArray rows = call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}");
        return new Gson().fromJson(rows.get(0), TopicModel.class);
    }

    @Test
    public void answerReplyLikeAndDeleteTheReply() throws Exception {
        TopicModel topic = question(logIn("9876511002", "Asha"), "Which onion seed is best?");
        logIn("9876511003", "Ravi");

        IntentUtils.goToCommentActivity(host(), null, topic);
        CommentActivity answers = Robolectric.buildActivity(CommentActivity.class, shadowOf(host()).getNextStartedActivity()).setup().get();
        waitFor(() -> answers.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        type(answers, R.id.edtComment, "Use the red variety");
        click(answers, R.id.btnSend);
        RecyclerView answerList = answers.findViewById(R.id.rvComment);
        waitFor(() -> answerList.getAdapter() != null && answerList.getAdapter().getItemCount() == 1);
        assertEquals(8, shadowOf(answers).getResultCode());
        assertEquals(1, ((TopicModel) shadowOf(answers).getResultIntent().getSerializableExtra("user_eng_model")).getCommentCount());

        // reply to the answer
        layOut(answerList);
        answerList.findViewById(R.id.llShare).performClick();
        SubCommentActivity replies = Robolectric.buildActivity(SubCommentActivity.class, shadowOf(answers).getNextStartedActivity()).setup().get();
        RecyclerView replyList = replies.findViewById(R.id.rvLayout);
        waitFor(() -> replyList.getAdapter() != null);
        type(replies, R.id.edtComment, "Thanks, which month?");
        click(replies, R.id.btnSend);
        waitFor(() -> replyList.getAdapter().getItemCount() == 1);
        JsonArray stored = call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + topic.getTopicId() + "\",\"fetchcount\":1,\"fetchsize\":20}");
        String did = stored.get(0).getAsJsonObject().get("did").getAsString();
        assertEquals("Thanks, which month?", call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").get(0).getAsJsonObject().get("dcomment").getAsString());

        // like the reply, then delete it
        layOut(replyList);
        replyList.findViewById(R.id.llLike).performClick();
        waitFor(() -> "1 Like".equals(((TextView) replyList.findViewById(R.id.tvLike)).getText().toString()));
        assertEquals(1, call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").get(0).getAsJsonObject().get("likes").getAsInt());
        layOut(replyList);
        // the writer's own reply offers "Delete" in its options popup, which calls back here
        assertEquals(View.VISIBLE, replyList.findViewById(R.id.tvFontOptions).getVisibility());
        TopicModel reply = ((SubCommentAdapter) replyList.getAdapter()).getComments().get(0);
        replies.onDeleteClicked(0, reply.getDiscussionId());
        waitFor(() -> replyList.getAdapter().getItemCount() == 0);
        assertEquals(0, call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").size());
    }

    @Test
    public void cropChatTakesATextAndAPicture() throws Exception {
        logIn("9876511004", "Ravi");
        IntentUtils.goToChatActivity(host(), null, "120101", "Red Onion###Red Onion", "articles");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host()).getNextStartedActivity()).setup().get();
        waitFor(() -> chat.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        RecyclerView messages = chat.findViewById(R.id.rvComment);

        type(chat, R.id.edtComment, "Anyone selling seed?");
        click(chat, R.id.btnSend);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);

        type(chat, R.id.edtComment, "My field today");
        click(chat, R.id.ftvCamera);
        Intent imageScreen = shadowOf(chat).getNextStartedActivity();
        ChatImageActivity image = Robolectric.buildActivity(ChatImageActivity.class, imageScreen).setup().get();
        assertEquals("My field today", ((TextView) image.findViewById(R.id.edtMessage)).getText().toString());
        attachPhoto(image, 0);
        click(image, R.id.btnSend);
        waitFor(image::isFinishing);
        shadowOf(chat).receiveResult(imageScreen, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, messages.getAdapter().getItemCount());
        JsonArray stored = call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"tid\":\"120101\",\"sortbyorder\":\"2\",\"fetchcount\":1,\"fetchsize\":20}");
        assertEquals(2, stored.size());
        assertEquals("My field today", stored.get(0).getAsJsonObject().get("dcomment").getAsString());
        assertTrue(stored.get(0).getAsJsonObject().get("haspic").getAsBoolean());
    }

    @Test
    public void aCropFollowedFromTheFeedShowsInItsCropStrip() throws Exception {
        String[] user = logIn("9876511005", "Ravi");
        // the feed's "+" beside the crop strip
        IntentUtils.goToSelectMyCropActivity(host(), null);
        ArticlesActivity crops = Robolectric.buildActivity(ArticlesActivity.class, shadowOf(host()).getNextStartedActivity()).setup().get();
        RecyclerView grid = crops.findViewById(R.id.rvMyCrops);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSubscribe).performClick();
        waitFor(() -> HomeActivity.myCrops.size() == 1);

        JsonArray mine = call("user/mysubscriptions", "{\"uid\":\"" + user[0] + "\",\"pinnumber\":\"" + user[1] + "\",\"sbcobjtype\":\"1\"}");
        assertEquals(1, mine.size());
        String pid = mine.get(0).getAsJsonObject().get("sbcid").getAsString();
        assertEquals(pid, HomeActivity.myCrops.get(0).getSubBusinessTypeId());

        MixFeedActivity feed = Robolectric.buildActivity(MixFeedActivity.class).setup().get();
        RecyclerView strip = feed.findViewById(R.id.rvMyCrops);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        assertEquals(pid, HomeActivity.myCrops.get(1).getSubBusinessTypeId());
    }

    @Test
    public void aUserCannotFollowMoreThanNineCrops() throws Exception {
        String[] user = logIn("9876511006", "Ravi");
        // nine crops that have no article; the articles (Onion, Grapes) come after them
        for (String pid : new String[]{"110200", "120200", "130100", "140100", "150100", "150200", "160100", "210100", "210200"}) {
            call("user/subscribe", "{\"uid\":\"" + user[0] + "\",\"pinnumber\":\"" + user[1] + "\",\"sbcobjtype\":\"1\",\"sbcid\":\"" + pid + "\"}");
        }
        IntentUtils.goToSelectMyCropActivity(host(), null);
        ArticlesActivity crops = Robolectric.buildActivity(ArticlesActivity.class, shadowOf(host()).getNextStartedActivity()).setup().get();
        RecyclerView grid = crops.findViewById(R.id.rvMyCrops);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11);
        layOut(grid);
        // the tenth row, Onion, is not followed yet
        grid.scrollToPosition(9);
        layOut(grid);
        grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tvSubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You can add at most 9 crops", ShadowToast.getTextOfLatestToast());
        assertEquals(9, call("user/mysubscriptions", "{\"uid\":\"" + user[0] + "\",\"pinnumber\":\"" + user[1] + "\",\"sbcobjtype\":\"1\"}").size());
    }
}
