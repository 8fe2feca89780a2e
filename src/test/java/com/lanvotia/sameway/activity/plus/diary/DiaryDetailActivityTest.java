/*
 * Publishes a diary as one user through the server, then signs in a different user. It opens
 * DiaryDetailActivity with a DynamicInfoDB that carries only the diary's id, author and type. The
 * screen must fetch and show the title, the author's nickname and the text, while someone other
 * than the author is signed in.
 */
package com.lanvotia.sameway.activity.plus.diary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.view.DiaryEditLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading a diary someone published: its title, author and text come from the server. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDetailActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aPublishedDiaryIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        String author = PlusFixtures.signIn(app, "游记作者");
        // Type "9" with an empty image list; the reply's "result" is the new diary's id as text.
        String id = PlusFixtures.post("travel/insertTravel", "userId", author, "bowsePower", "1", "title", "大理七日",
                "content", "洱海边骑车一整天", "destination", "大理", "dynamicType", "9", "imags", "").getString("result");
        PlusFixtures.signIn(app, "读者");

        DynamicInfoDB diary = new DynamicInfoDB();
        // parseInt fails the test if the server's id is not a plain integer.
        diary.setId(Integer.parseInt(id));
        diary.setUserId(author);
        diary.setDynamicType("9");
        DiaryDetailActivity read = Robolectric.buildActivity(DiaryDetailActivity.class,
                new Intent(app, DiaryDetailActivity.class).putExtra("dynamic", diary)).setup().get();

        final TextView title = (TextView) read.findViewById(R.id.diarytitle);
        // The title arrives after the server replies, so the test waits for it before checking the
        // rest.
        Waits.until(() -> "大理七日".equals(title.getText().toString()));
        assertEquals("游记作者", ((TextView) read.findViewById(R.id.dynamicdetail_name)).getText().toString());
        // Trimmed, so spacing the layout adds around the text does not matter.
        assertEquals("洱海边骑车一整天", ((DiaryEditLayout) read.findViewById(R.id.dynamicdetail_content)).getContent().trim());
    }
}
