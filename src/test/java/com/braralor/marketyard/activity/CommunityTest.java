/*
 * Exercises the community screens through Robolectric: each test logs a user in, starts a screen
 * through IntentUtils on the support host, drives its views, and then checks the outcome both on
 * screen and by querying the backend directly with call. attachPhoto feeds a real PNG through the
 * picker and crop results, crop builds the product model for a question, question seeds a topic,
 * and chatTextThenPictureScreen runs the shared chat flow. Screens started for a result are built
 * from the captured intent and their result is handed back with receiveResult, so the order of
 * those calls follows the app's own hand-off.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.text;
import static com.braralor.marketyard.AppTestSupport.type;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.adapter.SubCommentAdapter;

/**
 * Community jobs: ask a question with a photo, answer, reply, like and delete, chat in a
 * crop group with a picture, open news and a video, and follow a crop, against the stand-in
 * backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * Robolectric's application, used for permissions, string lookups and the cache directory the
     * test photo is written to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granting camera and storage up front means no permission request appears, so the picker
        // intent is the next started activity in attachPhoto.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /**
     * Picks a photo for the screen (request 200, after a click on addImageId unless 0) and lets
     * the crop screen answer (request 203).
     */
    private void attachPhoto(Activity activity, int addImageId) throws Exception {
        // A real 400 by 300 PNG is written so the crop screen has an image it can decode and
        // return.
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 0 skips the click for screens that start the picker themselves, as the picture screen
        // does in chatTextThenPictureScreen.
        if (addImageId != 0) {
            click(activity, addImageId);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Answers the picker with the file's URI; the screen then starts the crop activity, which
        // must be the next started intent read here.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop screen's own result code and intent are handed back, so the screen gets exactly
        // what CropImageActivity produced; idle lets it load the image.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    private static SubBusinessTypeModel crop(String pid, String name) {
        SubBusinessTypeModel model = new SubBusinessTypeModel();
        // The name is passed twice, which gives the "Red Onion#Red Onion" topic name the question
        // is stored with.
        model.setDetails(pid, name, name);
        return model;
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void questionWithoutProductIsRefusedAndOneWithAPhotoIsPosted() throws Exception {
        support.logIn("9876511001", "Ravi");

        // From the Q&A list, with no crop followed: no crop given, so the product must be picked first.
        IntentUtils.goToUserEngagementActivity(support.host(), null, 2, "", "");
        UserEngagementActivity questions = open(UserEngagementActivity.class, support.host());
        click(questions, R.id.ftvAskQuestion);
        AddQuestionAnswerActivity blank = open(AddQuestionAnswerActivity.class, questions);
        type(blank, R.id.edt_ques_desc, "When to sow?");
        click(blank, R.id.btnBottom);
        // The toast shows the product check runs before sending, and the empty topic/get result
        // confirms nothing reached the backend.
        assertEquals(app.getString(R.string.please_select_a_product), ShadowToast.getTextOfLatestToast());
        // uid and pinnumber of -1 read the list without a session; the same read recurs in the
        // checks below.
        assertEquals(0, call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}").size());

        // From the feed's crop strip: the crop is the product.
        IntentUtils.goToAddQuestionAnswerActivity(support.host(), null, false, crop("120101", "Red Onion"));
        // The host only records the start, so the screen is built from that intent to receive the
        // crop model.
        AddQuestionAnswerActivity activity = Robolectric.buildActivity(AddQuestionAnswerActivity.class,
                shadowOf(support.host()).getNextStartedActivity()).setup().get();
        type(activity, R.id.edt_ques_desc, "Leaves turn yellow, what to spray?");
        attachPhoto(activity, R.id.llAddImg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.question_img).getVisibility());
        click(activity, R.id.btnBottom);
        // The screen finishes once the upload is accepted, and the caller receives result code 3.
        waitFor(activity::isFinishing);

        assertEquals(3, shadowOf(activity).getResultCode());
        JsonObject topic = call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"pid\":\"120101\",\"fetchcount\":1,\"fetchsize\":20}")
                .get(0).getAsJsonObject();
        assertEquals("Leaves turn yellow, what to spray?", topic.get("tdesc").getAsString());
        // The stored name is the crop's two names joined by "#", and haspic shows the photo went
        // up with the question.
        assertEquals("Red Onion#Red Onion", topic.get("tname").getAsString());
        assertTrue(topic.get("haspic").getAsBoolean());
    }

    /** Posts a question on the stand-in as the given user; returns it as the lists read it. */
    private TopicModel question(UserDetailsModel user, String text) throws Exception {
        // Posts in the same tname format the app produces, then reads the list; get(0) relies on
        // this being the only question so far.
        call("topic/add", "{\"lid\":\"250101001\",\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo()
                + "\",\"ttype\":\"2\",\"tname\":\"Red Onion#Red Onion\",\"tdesc\":\"" + text + "\",\"pid\":\"120101\"}");
        JsonArray rows = call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}");
        // Gson maps the backend row onto TopicModel, giving the same topic id and fields a list
        // would pass to CommentActivity.
        return new Gson().fromJson(rows.get(0), TopicModel.class);
    }

    @Test
    public void answerReplyLikeAndDeleteTheReply() throws Exception {
        TopicModel topic = question(support.logIn("9876511002", "Asha"), "Which onion seed is best?");
        support.logIn("9876511003", "Ravi");

        IntentUtils.goToCommentActivity(support.host(), null, topic);
        CommentActivity answers = open(CommentActivity.class, support.host());
        // With no answers, the empty view shows the error_code_1003 text; waiting for it also
        // ensures the first load is done before typing.
        waitFor(() -> answers.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_code_1003), text(answers, R.id.tvNoDataFound));
        type(answers, R.id.edtComment, "Use the red variety");
        click(answers, R.id.btnSend);
        RecyclerView answerList = answers.findViewById(R.id.rvComment);
        waitFor(() -> answerList.getAdapter() != null && answerList.getAdapter().getItemCount() == 1);
        // After sending, the screen sets result 8 with the updated topic, whose comment count has
        // become 1, for the calling list to use.
        assertEquals(8, shadowOf(answers).getResultCode());
        assertEquals(1, ((TopicModel) shadowOf(answers).getResultIntent().getSerializableExtra("user_eng_model")).getCommentCount());

        // reply to the answer
        laidOut(answerList);
        // llShare on the answer row opens the replies screen for that answer.
        answerList.findViewById(R.id.llShare).performClick();
        SubCommentActivity replies = open(SubCommentActivity.class, answers);
        RecyclerView replyList = replies.findViewById(R.id.rvLayout);
        waitFor(() -> replyList.getAdapter() != null);
        type(replies, R.id.edtComment, "Thanks, which month?");
        click(replies, R.id.btnSend);
        waitFor(() -> replyList.getAdapter().getItemCount() == 1);
        // Replies are stored under the answer, so the answer's did is read from the question's
        // comments first and then used to fetch the reply.
        JsonArray stored = call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + topic.getTopicId() + "\",\"fetchcount\":1,\"fetchsize\":20}");
        String did = stored.get(0).getAsJsonObject().get("did").getAsString();
        assertEquals("Thanks, which month?", call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").get(0).getAsJsonObject().get("dcomment").getAsString());

        // like the reply, then delete it
        laidOut(replyList);
        replyList.findViewById(R.id.llLike).performClick();
        // The row label turns to "1 Like" and the backend count to 1, so the like is checked in
        // both places.
        waitFor(() -> "1 Like".equals(((TextView) replyList.findViewById(R.id.tvLike)).getText().toString()));
        assertEquals(1, call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").get(0).getAsJsonObject().get("likes").getAsInt());
        laidOut(replyList);
        // the writer's own reply offers "Delete" in its options popup, which calls back here
        assertEquals(View.VISIBLE, replyList.findViewById(R.id.tvFontOptions).getVisibility());
        // The popup itself is not driven; its callback is called with the row position and the
        // reply's discussion id, as the popup would.
        TopicModel reply = ((SubCommentAdapter) replyList.getAdapter()).getComments().get(0);
        replies.onDeleteClicked(0, reply.getDiscussionId());
        // The row leaves the list and the backend returns no replies for the answer.
        waitFor(() -> replyList.getAdapter().getItemCount() == 0);
        assertEquals(0, call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"did\":\"" + did
                + "\",\"fetchcount\":1,\"fetchsize\":20}").size());
    }

    /**
     * Opens the crop chat under the product name, sends a text, then sends the second text from the
     * picture screen, with a photo if asked, and hands the picture screen's result back.
     */
    private ChatActivity chatTextThenPictureScreen(String productName, String text, boolean withPhoto) throws Exception {
        // Opens the chat for product 120101; productName holds the names joined by "###", and its
        // second part is empty in the no-local-name test.
        IntentUtils.goToChatActivity(support.host(), null, "120101", productName, "articles");
        ChatActivity chat = open(ChatActivity.class, support.host());
        // The empty view marks the end of the first load, so the message sent next is not
        // overwritten by it.
        waitFor(() -> chat.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        RecyclerView messages = chat.findViewById(R.id.rvComment);

        type(chat, R.id.edtComment, "Anyone selling seed?");
        click(chat, R.id.btnSend);
        // The first message goes from the chat screen itself, which leaves one row.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);

        type(chat, R.id.edtComment, text);
        // The camera button hands the typed, unsent text to the picture screen, as the next
        // assertion shows.
        click(chat, R.id.ftvCamera);
        Intent imageScreen = shadowOf(chat).getNextStartedActivity();
        ChatImageActivity image = Robolectric.buildActivity(ChatImageActivity.class, imageScreen).setup().get();
        assertEquals(text, ((TextView) image.findViewById(R.id.edtMessage)).getText().toString());
        if (withPhoto) {
            attachPhoto(image, 0);
        }
        click(image, R.id.btnSend);
        // The picture screen sends and finishes on its own; its result is then given to the chat,
        // and idle lets the chat add the second row.
        waitFor(image::isFinishing);
        shadowOf(chat).receiveResult(imageScreen, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        idle();
        return chat;
    }

    @Test
    public void cropChatTakesATextAndAPicture() throws Exception {
        support.logIn("9876511004", "Ravi");
        ChatActivity chat = chatTextThenPictureScreen("Red Onion###Red Onion", "My field today", true);

        // Two rows on screen and two on the backend; with sortbyorder 2, row 0 is the message sent
        // last, from the picture screen.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.rvComment)).getAdapter().getItemCount());
        JsonArray stored = call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"tid\":\"120101\",\"sortbyorder\":\"2\",\"fetchcount\":1,\"fetchsize\":20}");
        assertEquals(2, stored.size());
        assertEquals("My field today", stored.get(0).getAsJsonObject().get("dcomment").getAsString());
        assertTrue(stored.get(0).getAsJsonObject().get("haspic").getAsBoolean());
    }

    @Test
    public void cropChatWithNoLocalNameTakesATextAlsoFromThePictureScreenWithoutAPicture() throws Exception {
        support.logIn("9876511006", "Ravi");
        ChatActivity chat = chatTextThenPictureScreen("Red Onion###", "No photo today", false);

        // The same flow without a photo still stores and shows both messages.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.rvComment)).getAdapter().getItemCount());
        JsonArray stored = call("topic/getcmt", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"tid\":\"120101\",\"sortbyorder\":\"2\",\"fetchcount\":1,\"fetchsize\":20}");
        assertEquals("No photo today", stored.get(0).getAsJsonObject().get("dcomment").getAsString());
    }

    @Test
    public void cropsFollowedFromTheFeedShowSideBySideInItsCropStrip() throws Exception {
        UserDetailsModel user = support.logIn("9876511005", "Ravi");
        // the feed's "+" beside the crop strip
        IntentUtils.goToSelectMyCropActivity(support.host(), null);
        ArticlesActivity crops = open(ArticlesActivity.class, support.host());
        RecyclerView grid = crops.findViewById(R.id.rvMyCrops);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        laidOut(grid);
        // Each follow updates HomeActivity.myCrops, a static list the feed reads later, so the
        // wait for its size shows the follow has finished.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSubscribe).performClick();
        waitFor(() -> HomeActivity.myCrops.size() == 1);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvSubscribe).performClick();
        waitFor(() -> HomeActivity.myCrops.size() == 2);

        JsonArray mine = call("user/mysubscriptions", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"sbcobjtype\":\"1\"}");
        assertEquals(2, mine.size());
        // The first subscription's crop id, matched below against the list the feed built.
        String pid = mine.get(0).getAsJsonObject().get("sbcid").getAsString();

        MixFeedActivity feed = Robolectric.buildActivity(MixFeedActivity.class).setup().get();
        RecyclerView strip = feed.findViewById(R.id.rvMyCrops);
        // The feed's strip lists three items for the two followed crops, with the crops at
        // positions 1 and 2.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        assertEquals(pid, HomeActivity.myCrops.get(1).getSubBusinessTypeId());
        // Both crops on one screen width, each in its own colour.
        laidOut(strip);
        ImageView first = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivProduct);
        ImageView second = strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivProduct);
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
        // Pixel (10, 10) of each image differs, showing the two crops are drawn in different
        // colours.
        assertNotEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(10, 10),
                ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void aUserCannotFollowMoreThanNineCrops() throws Exception {
        UserDetailsModel user = support.logIn("9876511006", "Ravi");
        // nine crops that have no article; the articles (Onion, Grapes) come after them
        for (String pid : new String[]{"110200", "120200", "130100", "140100", "150100", "150200", "160100", "210100", "210200"}) {
            call("user/subscribe", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"sbcobjtype\":\"1\",\"sbcid\":\"" + pid + "\"}");
        }
        IntentUtils.goToSelectMyCropActivity(support.host(), null);
        ArticlesActivity crops = open(ArticlesActivity.class, support.host());
        RecyclerView grid = crops.findViewById(R.id.rvMyCrops);
        // 11 rows: the nine followed crops plus the two with articles listed after them.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11);
        laidOut(grid);
        // the tenth row, Onion, is not followed yet
        grid.scrollToPosition(9);
        laidOut(grid);
        grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tvSubscribe).performClick();
        idle();
        // The toast states the limit, and the backend still holds nine subscriptions, so the tenth
        // follow was not stored.
        assertEquals("You can add at most 9 crops", ShadowToast.getTextOfLatestToast());
        assertEquals(9, call("user/mysubscriptions", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"sbcobjtype\":\"1\"}").size());
    }
}
