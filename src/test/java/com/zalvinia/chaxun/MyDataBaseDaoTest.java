/*
 * Runs MyDataBaseDao through the life of two usual-app rows on the application's database: adding,
 * looking up, counting, updating the count and icon, listing, and deleting. The expected values
 * follow from one call to the next, so the steps must stay in this order.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvinia.chaxun.bean.AppListBean;
import com.zalvinia.chaxun.database.MyDataBaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseDaoTest {

    @Test
    public void storesFindsCountsUpdatesAndDeletesUsualApps() {
        MyDataBaseDao dao = new MyDataBaseDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.add("快递查询", "a.png", "10002", "1", "0"));
        assertTrue(dao.add("违章查询", "b.png", "http://h/page/app/10005", "2", "1"));
        // find returns how many rows match the name, 0 when there are none, while findNum returns
        // "0" as a string for an unknown name.
        assertEquals(1, dao.find("快递查询"));
        assertEquals(0, dao.find("万年历"));
        assertEquals("0", dao.findNum("万年历"));
        // Both update methods return the number of rows changed, so an unknown name gives 0.
        assertEquals(1, dao.updateNum("快递查询", "5"));
        assertEquals("5", dao.findNum("快递查询"));
        assertEquals(1, dao.update("快递查询", "c.png"));
        assertEquals(0, dao.update("万年历", "d.png"));
        List<AppListBean.ItemsBean> all = dao.findAll();
        assertEquals(2, all.size());
        // findAll returns rows in insertion order here; the first row shows both updates, icon
        // c.png and count 5.
        AppListBean.ItemsBean first = all.get(0);
        assertEquals("快递查询 c.png 10002 1 5", first.getApp_name() + " " + first.getIcon() + " "
                + first.getTarget() + " " + first.getKind() + " " + first.getNum());
        assertEquals("http://h/page/app/10005", all.get(1).getTarget());
        assertTrue(dao.delete("违章查询"));
        // delete and deleteAll return true only when a row was removed, so repeating either one on
        // the same data gives false.
        assertFalse(dao.delete("违章查询"));
        assertEquals(1, dao.findAll().size());
        assertTrue(dao.deleteAll());
        assertFalse(dao.deleteAll());
        assertEquals(0, dao.findAll().size());
    }
}
