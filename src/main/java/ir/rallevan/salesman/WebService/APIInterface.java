/*
 * Declares the server's endpoints for Retrofit, which
 * APIClient.GetClient(...).create(APIInterface.class) turns into callable stubs, as
 * VisitorLastVisits does. Each method's @Field strings are the form keys that are sent. The Java
 * parameter names, such as vis_id, cus_id, o_id or rout, never reach the server, so renaming them
 * changes nothing, while changing an annotation string changes the request. Each answer is parsed
 * by Gson into the response model named in the return type. The returned Call does nothing until
 * enqueue or execute is called on it.
 */
package ir.rallevan.salesman.WebService;

import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.CustomerResponse;
import ir.rallevan.salesman.models.EditOrderResponse;
import ir.rallevan.salesman.models.LoginResponse;
import ir.rallevan.salesman.models.OrderDriverResponse;
import ir.rallevan.salesman.models.OrderHeaderResponse;
import ir.rallevan.salesman.models.OrderListResponse;
import ir.rallevan.salesman.models.OrderResponse;
import ir.rallevan.salesman.models.ProductResponse;
import ir.rallevan.salesman.models.QuikReportResponse;
import ir.rallevan.salesman.models.VisitorLastVisitsResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The sales server's calls. Each one is a form POST to a vis_*.php page under the "api" setting;
 * visitor_token is the login's session and visitor_id the visitor's id, as in the print page.
 */
public interface APIInterface {

    /**
     * The only call that sends neither visitor_id nor a token nor an api key.
     */
    @FormUrlEncoded
    @POST("vis_login.php")
    Call<LoginResponse> Login(@Field("username") String username, @Field("password") String password);

    /**
     * Identifies the visitor by id and api_key without a token. The int rout_id picks the route.
     */
    @FormUrlEncoded
    @POST("vis_get_customers.php")
    Call<CustomerResponse> GetCustomers(@Field("visitor_id") String vis_id, @Field("api_key") String apiKey,
                                        @Field("rout_id") int rout_id);

    /**
     * The whole customer goes as one JSON string field. The Java parameter rout is sent under the
     * key rout_id.
     */
    @FormUrlEncoded
    @POST("vis_insert_customer.php")
    Call<ActionResponse> InsertCustomer(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                        @Field("customer") String customerJson, @Field("rout_id") int rout);

    /**
     * One of the calls that sends both api_key and visitor_token.
     */
    @FormUrlEncoded
    @POST("vis_get_visit_history.php")
    Call<OrderListResponse> GetVisitHistory(@Field("api_key") String apiKey, @Field("visitor_token") String session,
                                            @Field("visitor_id") String vis_id, @Field("customer_id") int cus_id);

    /**
     * h_id is a String here, while the other ids in this interface are ints.
     */
    @FormUrlEncoded
    @POST("vis_get_cheques.php")
    Call<OrderListResponse> GetCheques(@Field("api_key") String apiKey, @Field("visitor_token") String session,
                                       @Field("visitor_id") String vis_id, @Field("h_id") String h_id);

    /**
     * Takes the same fields as GetCheques and returns the same response type, but posts to a
     * different page.
     */
    @FormUrlEncoded
    @POST("vis_get_factors.php")
    Call<OrderListResponse> GetFactors(@Field("api_key") String apiKey, @Field("visitor_token") String session,
                                       @Field("visitor_id") String vis_id, @Field("h_id") String h_id);

    /**
     * Uses no token, like GetProducts, and adds the customer's id.
     */
    @FormUrlEncoded
    @POST("vis_get_products_for_customer.php")
    Call<ProductResponse> GetProductsForCustomer(@Field("visitor_id") String vis_id, @Field("customer_id") int cus_id,
                                                 @Field("api_key") String apiKey);

    @FormUrlEncoded
    @POST("vis_get_products.php")
    Call<ProductResponse> GetProducts(@Field("visitor_id") String vis_id, @Field("api_key") String apiKey);

    /**
     * The method name differs from its page, vis_insert_tour_data. Start and end times are sent as
     * strings, and Retrofit sends the double coordinates as their decimal text.
     */
    @FormUrlEncoded
    @POST("vis_insert_tour_data.php")
    Call<ActionResponse> InsertToutData(@Field("api_key") String apiKey, @Field("visitor_id") String vis_id,
                                        @Field("customer_id") int cus_id, @Field("start_time") String start_time,
                                        @Field("end_time") String end_time, @Field("lat") double lat,
                                        @Field("lng") double lng, @Field("desc") String desc);

    /**
     * Takes no date range; GetOrdersByDate below adds from and to as strings.
     */
    @FormUrlEncoded
    @POST("vis_get_orders_by_last.php")
    Call<OrderListResponse> GetOrdersByLast(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                            @Field("customer_id") int cus_id);

    @FormUrlEncoded
    @POST("vis_get_orders_by_date.php")
    Call<OrderListResponse> GetOrdersByDate(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                            @Field("customer_id") int cus_id, @Field("from") String from,
                                            @Field("to") String to);

    /**
     * Takes the order by its int id and returns an OrderResponse, the same type that
     * GetOrderDriver and SendOrder return.
     */
    @FormUrlEncoded
    @POST("vis_get_order.php")
    Call<OrderResponse> GetOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                 @Field("order_id") int order_id);

    /**
     * Sends api_key and the token together, as the edit lookup does.
     */
    @FormUrlEncoded
    @POST("vis_cancel_order.php")
    Call<ActionResponse> CancelOrder(@Field("api_key") String apiKey, @Field("visitor_token") String session,
                                     @Field("visitor_id") String vis_id, @Field("order_id") int order_id);

    /**
     * The call with the most fields. amount is a double, type an int, and refid, description and
     * who are free strings.
     */
    @FormUrlEncoded
    @POST("vis_set_order_payment.php")
    Call<ActionResponse> SetOrderPayment(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                         @Field("customer_id") int cus_id, @Field("order_id") int order_id,
                                         @Field("amount") double amount, @Field("type") int type,
                                         @Field("refid") String refid, @Field("description") String description,
                                         @Field("api_key") String apiKey, @Field("who") String who);

    /**
     * Returns EditOrderResponse, whose data SendEditedOrder sends back as JSON.
     */
    @FormUrlEncoded
    @POST("vis_get_order_for_edit.php")
    Call<EditOrderResponse> GetOrderForEdit(@Field("api_key") String apiKey, @Field("visitor_token") String session,
                                            @Field("visitor_id") String vis_id, @Field("order_id") int order_id);

    /**
     * Needs only the token and the visitor id; no order or customer is sent.
     */
    @FormUrlEncoded
    @POST("vis_get_driver_orders.php")
    Call<OrderDriverResponse> GetDriverOrders(@Field("visitor_token") String session, @Field("visitor_id") String vis_id);

    /**
     * Searches by an int order id and answers with order headers rather than a full order.
     */
    @FormUrlEncoded
    @POST("vis_search_order.php")
    Call<OrderHeaderResponse> SearchOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                          @Field("order_id") int order_id);

    /**
     * The action string tells the page what to do with the order; visitor_name is sent alongside
     * the id.
     */
    @FormUrlEncoded
    @POST("vis_edit_tour.php")
    Call<ActionResponse> EditTour(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                  @Field("visitor_name") String vis_name, @Field("action") String action,
                                  @Field("order_id") int order_id);

    /**
     * Takes the same fields as GetOrder and returns the same type, but posts to the driver's page.
     */
    @FormUrlEncoded
    @POST("vis_get_order_driver.php")
    Call<OrderResponse> GetOrderDriver(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                       @Field("order_id") int order_id);

    /**
     * The Java parameter o_id goes out under the key order_id.
     */
    @FormUrlEncoded
    @POST("vis_tahviling_order.php")
    Call<ActionResponse> TahvilingOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                        @Field("order_id") int o_id);

    /**
     * Like TahvilingOrder, plus a free text desc.
     */
    @FormUrlEncoded
    @POST("vis_bargashting_order.php")
    Call<ActionResponse> BargashtingOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                          @Field("order_id") int o_id, @Field("desc") String desc);

    /**
     * tracksJson carries several points in one request; action is a free string sent with them.
     */
    @FormUrlEncoded
    @POST("vis_add_track_location.php")
    Call<ActionResponse> AddTrackLocation(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                          @Field("tracks") String tracksJson, @Field("action") String action);

    /**
     * Sends the visit's order. orderJson holds "header" (the visit, a Visit), "detail" (its cart
     * rows, Cart) and "ashantion" (its bonus rows, Cart). The answer's header carries the new id.
     */
    @FormUrlEncoded
    @POST("vis_send_order.php")
    Call<OrderResponse> SendOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                  @Field("order") String orderJson);

    /**
     * Sends an edited order: orderJson holds "header" (EditOrderHeader) and "detail" (its rows,
     * EditOrderDetail).
     */
    @FormUrlEncoded
    @POST("vis_edit_order.php")
    Call<ActionResponse> SendEditedOrder(@Field("visitor_token") String session, @Field("visitor_id") String vis_id,
                                         @Field("order") String orderJson);

    /**
     * Returns QuikReportResponse, and its page uses the spelling quick.
     */
    @FormUrlEncoded
    @POST("vis_get_quick_report.php")
    Call<QuikReportResponse> GetQuickReport(@Field("visitor_token") String session, @Field("visitor_id") String vis_id);

    /**
     * One answer carries both days, which VisitorLastVisits keeps in two lists.
     */
    @FormUrlEncoded
    @POST("vis_get_last_visits.php")
    Call<VisitorLastVisitsResponse> GetVisitorLastVisits(@Field("visitor_token") String session,
                                                         @Field("visitor_id") String vis_id);
}
