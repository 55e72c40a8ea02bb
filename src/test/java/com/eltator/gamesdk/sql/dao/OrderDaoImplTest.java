/*
 * Tests OrderDaoImpl against a real SQLite file under Robolectric. setUp clears MyDatabaseHelper's
 * private static instance by reflection, so each test opens the database again instead of reusing
 * a helper from an earlier test. o builds an Order, and rows lists order id and pay params in
 * query order. The cases cover insert order and ids, the first-match lookup, update matching every
 * row of an order id, delete filtered by the report-fail flag, replace removing all other rows,
 * and upgrading a version-1 table.
 */
package com.eltator.gamesdk.sql.dao;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.eltator.gamesdk.sql.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDaoImplTest {
    Application app = RuntimeEnvironment.getApplication();
    OrderDaoImpl dao;

    @Before
    public void setUp() throws Exception {
        // Without this reset the helper would still hold the database opened in an earlier test's
        // environment.
        Field f = MyDatabaseHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        dao = new OrderDaoImpl(app);
    }

    static Order o(String id, String pay, String type, int flag) {
        Order o = new Order();
        o.setOrderId(id);
        o.setPayParams(pay);
        o.setType(type);
        o.setIsReportFail(flag);
        return o;
    }

    List<String> rows() {
        List<String> l = new ArrayList<>();
        for (Order o : dao.query()) {
            l.add(o.getOrderId() + ":" + o.getPayParams());
        }
        return l;
    }

    @Test
    public void addThenQuery() {
        dao.add(o("a", "p1", "t", 0));
        dao.add(o("b", "p2", "t", 1));
        assertEquals("[a:p1, b:p2]", rows().toString());
        // Ids come from autoincrement, so the row added second has the larger id.
        assertTrue(dao.query().get(1).getId() > dao.query().get(0).getId());
    }

    @Test
    public void queryFirst() {
        dao.add(o("a", "p1", "t", 1));
        Order r = dao.queryFirst("order_id=?", new String[]{"a"});
        // The first row in a fresh table gets id 1.
        assertEquals("1 a p1 t 1", r.getId() + " " + r.getOrderId() + " " + r.getPayParams() + " " + r.getType() + " " + r.getIsReportFail());
        // No match returns null rather than throwing.
        assertNull(dao.queryFirst("order_id=?", new String[]{"z"}));
    }

    @Test
    public void updateOverwritesEveryRowOfTheOrder() {
        dao.add(o("a", "p1", "t", 0));
        dao.add(o("a", "p2", "t", 0));
        dao.add(o("b", "p3", "t", 0));
        // Update is keyed on order id alone: both a rows take the new pay params, type and flag,
        // and b is left alone. The null lookup shows that no a row kept its old values.
        dao.update(o("a", "new", "u", 1));
        assertEquals("[a:new, a:new, b:p3]", rows().toString());
        assertNull(dao.queryFirst("order_id='a' and not (type='u' and is_report_fail=1)", null));
    }

    @Test
    public void deleteOnlyWhereFlagMatches() {
        dao.add(o("a", "p1", "t", 0));
        dao.add(o("a", "p2", "t", 1));
        dao.add(o("b", "p3", "t", 1));
        // Delete needs both the order id and the flag to match: ('a', 1) removes only the p2 row,
        // then ('a', 0) removes the p1 row.
        dao.delete("a", 1);
        assertEquals("[a:p1, b:p3]", rows().toString());
        dao.delete("a", 0);
        assertEquals("[b:p3]", rows().toString());
    }

    @Test
    public void replaceLeavesJustThatOrder() {
        dao.add(o("a", "p1", "t", 0));
        dao.add(o("b", "p2", "t", 1));
        // replace leaves the given order as the only row in the table.
        dao.replace(o("c", "p3", "t", 0));
        assertEquals("[c:p3]", rows().toString());
    }

    @Test
    public void version1DatabaseGainsTypeAndFlag() {
        // The version-1 schema is written by hand before the first query opens the file, so
        // opening it runs the upgrade.
        File f = app.getDatabasePath("eltator.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table eltator_order_table (id integer primary key autoincrement, order_id text, pay_params text)");
        db.execSQL("insert into eltator_order_table (order_id, pay_params) values ('old', 'p')");
        db.setVersion(1);
        db.close();
        Order r = dao.queryFirst("order_id=?", new String[]{"old"});
        // Upgraded rows get an empty type and a flag of 0, so the text is p, two spaces, then 0.
        assertEquals("p  0", r.getPayParams() + " " + r.getType() + " " + r.getIsReportFail());
        dao.delete("old", 0);
        assertTrue(dao.query().isEmpty());
    }
}
