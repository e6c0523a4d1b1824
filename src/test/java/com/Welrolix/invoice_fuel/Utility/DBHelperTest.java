/*
 * Checks DBHelper's loaders and readers against the in-process POS server, with the same arguments
 * the screens pass. Before each test, AppHost.startServer starts a fresh server and points
 * Constant.api_v2 and the other URLs at it; after the test the server is stopped. A test may
 * change server.data before calling a loader, because the loader fetches the data over HTTP at
 * call time. Each test builds its own DBHelper instances on the Robolectric application context,
 * and uses a second helper to check what a later sync or screen would see.
 */
package com.Welrolix.invoice_fuel.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.Model.CategoryModel;
import com.Welrolix.invoice_fuel.Model.CustomerModel;
import com.Welrolix.invoice_fuel.Model.ExpenceseModel;
import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.PaybillsModel;
import com.Welrolix.invoice_fuel.Model.ProductPaymentModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import posserver.PosServer;

/** DBHelper's writers and readers, called as the screens call them, on the server's replies. */
@RunWith(AppTestRunner.class)
public class DBHelperTest {

    /**
     * Sent as the "api" parameter with every request in these tests, alongside the username
     * driver1.
     */
    private static final String API = "a1b2c3d4e5f60718";

    private PosServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A main-looper Handler, passed to the loaders that take one, in the same way the screens pass
     * theirs.
     */
    private final Handler progress = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Adds {@code count} shop items G0001... to the server's products, after the seed's six. */
    private void addProducts(int count) throws Exception {
        // The JSONArray is the server's live data, so items appended here are served by the next
        // request.
        JSONArray products = server.data.getJSONArray("products");
        for (int i = 1; i <= count; i++) {
            // Parsing the item's text gives an independent copy, so changing the code and name
            // leaves the seed item at index 3 unchanged. For example, i = 7 yields code G0007 and
            // name Item 0007, with every other field taken from index 3.
            JSONObject item = new JSONObject(products.getJSONObject(3).toString());
            item.put("productCode", String.format("G%04d", i)).put("prodcutName", String.format("Item %04d", i));
            products.put(item);
        }
    }

    /** The data object of the server's reply to {@code command}, as Sync and PayBills read it. */
    private static JSONObject reply(String command) throws Exception {
        // The same three parameters the app sends: the command, the api value and the user.
        HashMap<String, String> list = new HashMap<>();
        list.put("command", command);
        list.put("api", API);
        list.put("username", "driver1");
        // The request goes to Constant.api_v2, which startServer set to the server URL. A reply
        // without a "data" object throws JSONException, and that exception fails the test.
        return new JSONObject(new ServiceHandler().makeServiceCall(Constant.api_v2, list)).getJSONObject("data");
    }

    /**
     * Keeps the rows' order, so the list assertions check ordering as well as content.
     */
    private static <T> List<String> all(List<T> rows, Function<T, String> field) {
        return rows.stream().map(field).collect(Collectors.toList());
    }

    @Test
    public void settingsAreStoredUpdatedByNameAndWipedBySync() {
        DBHelper db = new DBHelper(app);
        db.insert_setting("api", "k1", "authenticate", "name ='api'");
        db.insert_setting("username", "driver1", "authenticate", "name ='username'");
        // The same name and where-clause as the first insert, so the stored value k1 is replaced
        // rather than duplicated, as the next assertion shows.
        db.insert_setting("api", "k2", "authenticate", "name ='api'");

        assertEquals("k2", db.show_setting("name ='api'"));
        assertEquals("driver1", db.show_setting("name ='username'"));
        // A name that was never stored reads back as the empty string, not null.
        assertEquals("", db.show_setting("name ='Terminal'"));

        // An empty argument wipes the settings too.
        db.Delete_All("");
        assertEquals("", db.show_setting("name ='api'"));
    }

    @Test
    public void listitemsbylimitPagesIntoProductsCategoriesCustomersAndCompany() throws Exception {
        addProducts(2000);
        DBHelper db = new DBHelper(app);
        db.Insert_product_db(API, "driver1", progress);
        db.inseart_categori(API, "driver1");

        // 2006 items in two pages (2000 + 6): each once
        assertEquals(2006, db.Get_product_count() - 1);
        // With 2000 added items behind the six seed items, the first page ends at G1994 and G1995
        // opens the second page. Finding exactly one row each for G1994, G1995 and G2000 shows
        // that the page boundary neither skips nor repeats an item.
        for (String code : new String[]{"G1994", "G1995", "G2000"}) {
            assertEquals(code, 1, db.show_product_db("p_code ='" + code + "'").size());
        }
        MainActivityModel oil = db.show_product_db("trim(p_Category) ='LUBE'").get(0);
        assertEquals("Engine Oil 5W-30 1L", oil.getProductName());
        assertEquals(12.5, oil.getActualPrice(), 0);
        assertEquals(60, oil.getProdutQuantity(), 0);
        assertEquals("600100000003", oil.getBarcode());
        assertEquals(0.15, oil.getProductTaxAmt(), 0);
        assertEquals(6, oil.getP_quantity_breakup(), 0);
        assertEquals("1565c0", oil.getP_Category_color());
        assertEquals("Workshop", oil.getSalescategoryName());

        List<CategoryModel> categories = db.show_Category_db();
        // The order is checked: a row named Popular with code "all" comes first, ahead of the
        // server's categories.
        assertEquals(Arrays.asList("Popular", "Fuel", "Lubricants", "Shop", "Electronics"), all(categories, CategoryModel::getCategoryName));
        assertEquals(Arrays.asList("all", "FUEL"), all(categories.subList(0, 2), CategoryModel::getCategoryCode));
        assertEquals(Arrays.asList("3e4451", "c62828"), all(categories.subList(0, 2), CategoryModel::getCategory_color));
        // The favourite category codes read back as one comma-joined string.
        assertEquals("FUEL,LUBE", db.show_favourites());

        // the scanner's look-up by phone or code
        List<CustomerModel> found = db.show_Customr_db("cust_phone ='5550142'  OR Cust_code ='5550142'");
        assertEquals(Arrays.asList("C002"), all(found, CustomerModel::getCustomerCode));
        assertEquals("Acme Haulage", found.get(0).getCustomerName());
        assertEquals("fleet@acme-haulage.example", found.get(0).getCustomerEmail());
        assertTrue(db.show_username_db("driver1"));

        // These company values are stored as settings by the loaders above, not by insert_setting.
        assertEquals("Northgate Fuel Stop", db.show_setting("name ='Company_name'"));
        assertEquals("TX-88120", db.show_setting("name ='Taxno'"));
    }

    @Test
    public void aPageThatFailsLeavesTheNextWritesToLast() throws Exception {
        // an item without its location code stops the page
        server.data.getJSONArray("products").getJSONObject(5).remove("productLocationCode");
        DBHelper db = new DBHelper(app);
        db.Insert_product_db(API, "driver1", progress);
        // the sync's next step, on the same helper, is seen by the next helper
        db.inseart_categori(API, "driver1");
        // A new DBHelper reads the same database, so this passes only if inseart_categori's rows
        // were committed after the failed page.
        assertEquals("FUEL,LUBE", new DBHelper(app).show_favourites());
    }

    @Test
    public void aProductWithoutTheOptionalFieldsTakesNoneOfThePreviousOnes() throws Exception {
        addProducts(1);
        // Index 6 is G0001, the first item added after the six seed items.
        JSONObject bare = server.data.getJSONArray("products").getJSONObject(6);
        for (String field : new String[]{"productBarcode", "productTaxRate", "salescategoryName", "productUnits"}) {
            bare.remove(field);
        }
        DBHelper db = new DBHelper(app);
        db.Insert_product_db(API, "driver1", progress);
        // The same product list is also loaded into the purchase-side table, which ShowExpProduct
        // reads.
        db.InsertExpencesProList(API, "driver1", progress);

        // the item before it is the dash camera: 600100000006, 0.15, Store, each
        MainActivityModel sold = db.show_product_db("p_code ='G0001'").get(0);
        assertNull(sold.getBarcode());
        // A missing tax rate reads as 0, whereas a missing barcode or sales category reads as
        // null.
        assertEquals(0, sold.getProductTaxAmt(), 0);
        assertNull(sold.getSalescategoryName());
        MainActivityModel bought = db.ShowExpProduct("p_code ='G0001'").get(0);
        assertNull(bought.getBarcode());
        assertNull(bought.getproductUnits());
    }

    @Test
    public void theRestOfTheReplyIsStoredWhenNoProductIsLeftToAdd() throws Exception {
        // products stored, customers wiped as the customer sync does: a new helper's sync brings them back
        DBHelper first = new DBHelper(app);
        first.Insert_product_db(API, "driver1", progress);
        first.Delete_All("cust");
        DBHelper next = new DBHelper(app);
        next.Insert_product_db(API, "driver1", progress);
        // Six seed products: Get_product_count is one above the number of items, as in the paging
        // test.
        assertEquals(6, next.Get_product_count() - 1);
        // All three customers wiped by Delete_All("cust") come back from the second helper's load.
        assertEquals(3, next.show_Customr_db("").size());

        // a shop with no products yet still gets its categories, customers, users and company
        next.Delete_All("");
        server.data.put("products", new JSONArray());
        DBHelper empty = new DBHelper(app);
        empty.Insert_product_db(API, "driver1", progress);
        // Five categories including the Popular row, even though the products array is empty.
        assertEquals(5, empty.show_Category_db().size());
        assertEquals(3, empty.show_Customr_db("").size());
        assertTrue(empty.show_username_db("cashier"));
        assertEquals("Northgate Fuel Stop", empty.show_setting("name ='Company_name'"));
    }

    @Test
    public void purchaseProductsPageAndLoadAgainOnTheNextSync() throws Exception {
        addProducts(2000);
        DBHelper first = new DBHelper(app);
        first.InsertExpencesProList(API, "driver1", progress);
        // Unlike Get_product_count, GetExpenxesProCount equals the item count itself, 2000 + 6.
        assertEquals(2006, first.GetExpenxesProCount());
        MainActivityModel last = first.ShowExpProduct("p_code ='G2000'").get(0);
        assertEquals("Item 2000", last.getProductName());
        assertEquals("each", last.getproductUnits());

        // the next sync wipes the tables and loads them with a new helper
        first.Delete_All("");
        DBHelper next = new DBHelper(app);
        next.InsertExpencesProList(API, "driver1", progress);
        // The same 2006 rows after the wipe, so nothing is left over from the first load or
        // counted twice.
        assertEquals(2006, next.GetExpenxesProCount());
    }

    @Test
    public void expenseTablesHoldTheServerLists() throws Exception {
        DBHelper db = new DBHelper(app);
        db.InsertSupplier(reply("supplierlist"), progress);
        db.InsertLocation(reply("locationlist"), progress);
        db.InsertExpencesSetting(reply("glaccountgroup"), progress);
        db.InsertTaxAuthurity(reply("taxauthoritylist"), progress);
        db.InsetTaxProvices(reply("taxprovinceslist"), progress);
        db.InsertCurrency(reply("currencieslist"), progress);
        // These last three loaders take no progress Handler.
        db.InsertProfitCenter(reply("getprofitcentrelist"));
        db.InsertCostCenter(reply("getcostcentrelist"));
        db.InsertPaymentType(reply("paymenttypelist"));

        assertEquals(Arrays.asList("Coastal Petroleum Ltd", "Metro Lubricants", "City Wholesale Foods"),
                all(db.ShowSupplier(), ProductPaymentModel::getSupplierName));
        assertEquals(3, db.GetSupplierCount());
        assertEquals(Arrays.asList("Pumps and tanks", "Shop floor and store room"), all(db.ShowLocation(), ProductPaymentModel::GetLocatDesc));
        assertEquals(2, db.GetLocationCount());

        assertEquals(4, db.GetExpencesSettingsCount());
        assertEquals(Arrays.asList("Electricity", "Rent", "Cheque Account", "Sales Tax Payable"),
                all(db.ShowExpencesSettings(), GLAccountModel::getAccName));
        // bills pick expense accounts of the profit and loss, all or of one group
        assertEquals(Arrays.asList("6100", "6200"), all(db.ShowExpencesCategory(""), GLAccountModel::getAccCode));
        assertEquals(Arrays.asList("6100"), all(db.ShowExpencesCategory("Utilities"), GLAccountModel::getAccCode));

        assertEquals(Arrays.asList("1", "2"), all(db.GetTaxAuthurity(), ExpenceseModel::GetTaxAuthID));
        // Both tax authorities post to the same GL code, 2300.
        assertEquals(Arrays.asList("2300", "2300"), all(db.GetTaxAuthurity(), ExpenceseModel::GetTaxAuthGLCode));
        assertEquals(2, db.GetTaxAuthorityCount());
        assertEquals(Arrays.asList("Northern", "Southern"), all(db.GetTaxProvinces(), ExpenceseModel::GetTaxprovinceName));
        assertEquals(2, db.GetTaxProvicesCount());
        assertEquals(Arrays.asList("US Dollar", "Euro", "Pound Sterling"), all(db.GetCurrecny(), ExpenceseModel::GetCurrenceName));
        assertEquals(3, db.GetCurrencyCount());

        // Profit centres, cost centres and payment types all come back as PaybillsModel, so a
        // centre's name is read through GetPaymentTypeName and its id through GetPaymentTypeId.
        assertEquals(Arrays.asList("Forecourt", "Shop"), all(db.ShowprofitCenter(), PaybillsModel::GetPaymentTypeName));
        assertEquals(2, db.GetprofitCenteCount());
        assertEquals(Arrays.asList("CC1", "CC2"), all(db.ShowcostCenter(), PaybillsModel::GetPaymentTypeId));
        assertEquals(2, db.GetcostCenteCount());
        assertEquals(Arrays.asList("CASH", "CHEQUE", "EFT"), all(db.ShowPaymentType(), PaybillsModel::GetPaymentTypeName));
        assertEquals(3, db.Getpaymenttypecount());
    }
}
