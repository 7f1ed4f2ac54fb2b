package com.qk.applibrary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qk.applibrary.db.sqlite.annotation.Table;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The entity store: unread counts kept per uid, as the push receiver and the history screen use it. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Table(name = "TAB_Counts")
    static class Counts {
        private int id;
        private String uid;
        private int Deposit;
    }

    private static HashMap<String, String> uid(String uid) {
        HashMap<String, String> where = new HashMap<>();
        where.put("uid", uid);
        return where;
    }

    @Test
    public void insertQueryUpdateDeleteByUid() {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication(), "");
        Counts mine = new Counts();
        mine.uid = "o'neil";
        mine.Deposit = 2;
        db.insert(mine);
        Counts other = new Counts();
        other.uid = "other";
        db.insert(other);

        List<Counts> found = db.query(Counts.class, uid("o'neil"));
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).Deposit);
        assertTrue(found.get(0).id != 0);

        found.get(0).Deposit = 0;
        db.update(found.get(0));
        assertEquals(0, db.query(Counts.class, uid("o'neil")).get(0).Deposit);

        db.delete(uid("o'neil"), Counts.class);
        assertTrue(db.query(Counts.class, uid("o'neil")).isEmpty());
        assertEquals(1, db.query(Counts.class, uid("other")).size());
    }
}
