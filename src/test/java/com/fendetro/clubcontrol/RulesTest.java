package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.clubcontrol.common.data.ItemInOrder;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.data.Product;
import com.fendetro.clubcontrol.common.database.CountersDatabase;
import com.fendetro.clubcontrol.common.database.ProductsDatabase;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the screens rest on: reading orders from the server and the local databases. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static String order(String clientName) {
        return "{\"orders\":[{\"order_id\":\"7\",\"order_time\":\"2026-12-01 20:15:00\",\"waitress_name\":\"Wendy\","
                + "\"waitress_id\":\"1\",\"cashiers_name\":\"\",\"cashier_id\":\"\"," + clientName + "\"counter\":\"Main bar\","
                + "\"is_waitress_marked_picked\":\"1\",\"is_waitress_marked_paid\":\"0\",\"is_cashier_marked_picked\":\"0\","
                + "\"is_cashier_marked_paid\":\"1\",\"is_cashier_marked_ready\":\"1\",\"products\":["
                + "{\"id\":\"2\",\"name\":\"Beer\",\"price\":\"300\",\"quantity\":\"2\",\"is_cold\":\"1\"},"
                + "{\"id\":\"4\",\"name\":\"Coffee\",\"price\":\"100\",\"quantity\":\"1\",\"is_cold\":\"0\"}]}]}";
    }

    @Test
    public void ordersAreReadWithTheirMarksItemsAndBill() {
        ArrayList<Order> orders = new ArrayList<>(Arrays.asList(new Order(new ArrayList<>())));
        Util.makeOrdersArrayList(orders, order("\"client_name\":\"Table 4\","));
        assertEquals(1, orders.size());
        Order order = orders.get(0);
        assertEquals("7 2026-12-01 20:15:00 Wendy 1 Main bar Table 4", order.getOrderID() + " " + order.getTime() + " "
                + order.getWaitressName() + " " + order.getWaitressId() + " " + order.getCounter() + " " + order.getClientName());
        assertEquals(Order.UNKNOWN_CASHIER_ID, order.getCashierId());
        assertEquals("true false false true true", order.isWaitressMarkedPickednServed() + " " + order.isWaitressMarkedPaid()
                + " " + order.isCashierMarkedServed() + " " + order.isCashierMarkedPiad() + " " + order.isCashierMarkedready());
        ItemInOrder beer = order.getOrderedProductArrayList().get(0);
        assertEquals("Beer 2 2 true", beer.getProduct().getName() + " " + beer.getProduct().getId() + " "
                + beer.getQuantity() + " " + beer.isCold());
        assertFalse(order.getOrderedProductArrayList().get(1).isCold());
        assertEquals(700, order.calculateBill());

        Util.makeOrdersArrayList(orders, order(""));
        assertEquals("", orders.get(0).getClientName());
    }

    @Test
    public void countersAreStoredOncePerIdAndLookedUpByNameAndId() {
        CountersDatabase counters = new CountersDatabase(context);
        counters.open();
        counters.insertOrUpdateCounter("1", "Bar", "old");
        counters.insertOrUpdateCounter("1", "Main bar", "Ground floor");
        counters.insertOrUpdateCounter("2", "Terrace bar", "Outside");
        counters.close();

        assertEquals(Arrays.asList("Select counter", "Any counter", "Main bar", "Terrace bar"), DBUtils.getCounters(context, true));
        assertEquals(2, DBUtils.getCounterID(context, "Terrace bar"));
        assertEquals(-1, DBUtils.getCounterID(context, "Any counter"));
        assertEquals("Main bar", DBUtils.getCounterName(context, "1"));
        assertEquals("Any counter", DBUtils.getCounterName(context, "-1"));
    }

    @Test
    public void productsAreStoredOncePerIdAndSettingsKeepTheirFirstDefault() {
        assertFalse(DBUtils.isThereAnyProduct(context));
        ProductsDatabase products = new ProductsDatabase(context);
        products.open();
        products.insertOrUpdateProduct("3", "Juice", "180");
        products.insertOrUpdateProduct("3", "Orange juice", "200");
        products.close();
        ArrayList<Product> stored = DBUtils.getProducts(context);
        assertEquals(1, stored.size());
        assertEquals("Orange juice 200 3", stored.get(0).getName() + " " + stored.get(0).getPrice() + " " + stored.get(0).getId());

        assertEquals("-1", DBUtils.getSetting(context, "SETTING_KEY_ORDERING_COUNTER_ID", "-1"));
        assertEquals("-1", DBUtils.getSetting(context, "SETTING_KEY_ORDERING_COUNTER_ID", "5"));
        DBUtils.setSetting(context, "SETTING_KEY_ORDERING_COUNTER_ID", "2");
        assertEquals("2", DBUtils.getSetting(context, "SETTING_KEY_ORDERING_COUNTER_ID", "-1"));
    }

    @Test
    public void settingsOfAnOlderVersionAreDroppedOnUpgrade() {
        SQLiteDatabase old = context.openOrCreateDatabase("SettingsDatabase", Context.MODE_PRIVATE, null);
        old.execSQL("create table settings_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, setting VARCHAR, value VARCHAR)");
        old.execSQL("insert into settings_table (setting, value) values (?, ?)", new Object[]{"USER_ID", "5"});
        old.setVersion(1);
        old.close();
        assertEquals("-1", DBUtils.getSetting(context, "USER_ID", "-1"));
    }
}
