/*
 * Runs the top-up flow in three stages. First it creates an order, then it passes the order's
 * payment info and the current activity to the payment use case, and after a successful payment it
 * polls the order status with growing delays until a final status arrives, the user cancels, or a
 * query fails. Each stage is an asynchronous use case run through useCaseHandler, and that use
 * case's callback starts the next stage, so the calls go createOrder, launchPayment,
 * onOrderCreated and then pollOrderStatus again and again. cancelPrepay and the polling callbacks
 * share state, cancelled, pollDelay and timeoutNotified, and these fields decide whether a
 * cancellation is reported at once or at the next poll result.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.ref.WeakReference;

import unnamed.UseCase.Response;
import java.util.concurrent.TimeUnit;

/**
 * 充值页面presenter
 */
public class PrepayPresenter extends BasePresenter<PrepayContract.View> implements PrepayContract.Presenter {

    /**
     * 创建订单用例
     */
    private final CreateOrderUseCase createOrderUseCase;

    /**
     * 发起支付请求用例
     */
    private final PayUseCase payUseCase;

    /**
     * 查询订单状态用例
     */
    private final QueryOrderUseCase queryUseCase;

    /**
     * Start time of the current polling round, compared against 30 * 1000 ms to raise the one-time
     * timeout notice.
     */
    private long startTime = 0L;
    private String orderId = "";
    /**
     * Milliseconds to wait before the next status query; reset to 100 for each order and doubled
     * after each result that is not final.
     */
    private long pollDelay = 100L;
    private boolean cancelled = false;
    /**
     * Makes onWaitingTimeout fire only once per order, because polling carries on after the
     * notice.
     */
    private boolean timeoutNotified = false;
    /**
     * POLLING while a query is scheduled or pending, STOPPED once a result has arrived (it stays
     * STOPPED when a final status ends polling), and CANCELLED after a cancellation has been
     * reported.
     */
    private int state = STATE_IDLE;

    /**
     * Held weakly so that a pending use case does not keep the activity alive; launchPayment ends
     * the flow if the activity has already been collected.
     */
    private WeakReference<Activity> activityRef;

    private static final int STATE_IDLE = 0;
    private static final int STATE_POLLING = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_CANCELLED = 3;

    public PrepayPresenter(UseCaseHandler mUseCaseParam, PrepayContract.View mViewParam) {
        super(mUseCaseParam, mViewParam);
        createOrderUseCase = new CreateOrderUseCase(PayRepository.getInstance());
        payUseCase = new PayUseCase(PayRepository.getInstance());
        queryUseCase = new QueryOrderUseCase(PayRepository.getInstance());
    }

    @Override
    public void startPrepay(int type, int method, Activity activity) {
        activityRef = new WeakReference<>(activity);
        view.setLoading(true);
        createOrder(type, method);
    }

    @Override
    public void cancelPrepay() {
        Logger2.log("cancelWattingOrderState");
        // While a query is pending, only the flag is set, and the next result reports the
        // cancellation. Once polling has stopped, the cancellation is reported at once and state
        // becomes CANCELLED. In IDLE or CANCELLED this method does nothing.
        switch (state){
            case STATE_POLLING:
                cancelled = true;
                break;
            case STATE_STOPPED:
                cancelled = true;
                state = STATE_CANCELLED;
                view.hideWaiting();
                view.setLoading(false);
                view.showError(PayError.create(4, "用户放弃充值状态检查"));
                break;
        }
    }

    /**预下单
     *
     * @param type
     * @param method
     */
    private void createOrder(int type, int method){

        // On success the new order goes straight on to payment; on failure loading is turned off
        // and an error with code 100 is shown.
        useCaseHandler.execute(createOrderUseCase, new CreateOrderUseCase.RequestValues(type, method), new UseCase.Callback<Response<PrepayOrder>>() {

            @Override
            public void onSuccess(Response<PrepayOrder> resultAdapt) {
                launchPayment(resultAdapt.getData());

            }

            @Override
            public void onError(Throwable throwable) {
                view.setLoading(false);
                view.showError(PayError.create(100, "预下单错误", throwable));
            }
        });
    }

    /**
     *拉第三方支付
     * @param order
     */
    private void launchPayment(PrepayOrder order){

        // The activity may be collected while the order is being created; without it, payment
        // cannot start, so the flow ends with error code 20.
        if(activityRef == null || activityRef.get() == null){

            view.setLoading(false);
            view.showError(PayError.create(20, "activity 不存在"));

            return ;
        }

        useCaseHandler.execute(payUseCase, new PayUseCase.RequestValues(order.getPayInfo(),activityRef.get() ), new UseCase.Callback<Response<PayResult>>() {
            @Override
            public void onSuccess(Response<PayResult> resultAdapt) {
                // Code 0 starts status polling for the order, 2 reports a user cancellation, and 3
                // opens an activity in this app whose class name is the package name plus
                // activitySuffix (package "a.b" with suffix ".Pay" gives "a.b.Pay") and leaves
                // loading on. Any other code shows error 200.
                switch (resultAdapt.getData().code){
                    case 0:
                        onOrderCreated(order.getOrderId());
                        break;
                    case 2:
                        view.setLoading(false);
                        view.onPayCancelled();
                        break;
                    case 3:
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            String packageName = activity.getPackageName();
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, packageName + resultAdapt.getData().activitySuffix));
                            activity.startActivity(intent);
                        }
                        break;
                    default:
                        view.setLoading(false);
                        view.showError(PayError.create(200, "第三方支付错误"));
                        break;
                }

            }

            @Override
            public void onError(Throwable throwable) {
                view.setLoading(false);
                view.showError(PayError.create(200, "第三方支付错误", throwable));
            }
        });

    }

    /**
     * Resets all polling state for this order before the first query, so the delay, cancel flag or
     * timeout notice from an earlier order does not carry over.
     */
    private void onOrderCreated(String orderId){
        startTime = System.currentTimeMillis();
        this.orderId = orderId;
        pollDelay = 100;
        cancelled = false;
        state = STATE_IDLE;
        timeoutNotified = false;

        view.showWaiting();
        pollOrderStatus();
    }

    /**
     *查询订单状态
     */
    private void pollOrderStatus(){

        // Stops further queries once a cancellation has been reported.
        if(state == STATE_CANCELLED)
            return;

        state = STATE_POLLING;

        // The query runs after pollDelay milliseconds, and the next query is scheduled only from
        // this query's success callback.
        useCaseHandler.executeDelayed(pollDelay, TimeUnit.MILLISECONDS,queryUseCase, new QueryOrderUseCase.RequestValues(orderId), new UseCase.Callback<Response<RechargeRecord>>() {
            @Override
            public void onSuccess(Response<RechargeRecord> resultAdapt) {
                // Leaves the polling state before deciding what to do with the result.
                state = STATE_STOPPED;

                RechargeRecord queryBean = resultAdapt.getData();
                if(queryBean != null){

                    // Status 3 or 4 ends polling and shows the record; any other status, or a null
                    // record, falls through and polling continues.
                    switch (queryBean.status){
                        case 3:
                        case 4:
                            view.hideWaiting();
                            view.setLoading(false);
                            view.showOrderStatus(queryBean);
                            return;
                    }
                }

                // A cancellation requested while this query was pending takes effect here, but
                // only after a final status has had the chance to be shown.
                if(cancelled){
                    state = STATE_CANCELLED;
                    view.hideWaiting();
                    view.setLoading(false);
                    view.showError(PayError.create(4, "用户放弃充值状态检查"));
                    return;
                }

                // 检查超时
                if(System.currentTimeMillis() - startTime > 30*1000 && !timeoutNotified){
                    // The notice only informs the view; polling keeps going after it, and the flag
                    // prevents repeats.
                    timeoutNotified = true;
                    view.onWaitingTimeout();
                }
                // 轮询间隔翻倍，最多5秒
                if(pollDelay < 5000){
                    // The doubling gives the delays 100, 200, 400, 800, 1600, 3200, then 6400
                    // once, after which the else branch keeps every later delay at 5000.
                    pollDelay *= 2;
                }else{
                    pollDelay = 5000;
                }
                pollOrderStatus();

            }

            @Override
            public void onError(Throwable throwable) {

                // Any query error ends the flow with code 300, and no further poll is scheduled.
                view.hideWaiting();
                view.setLoading(false);
                view.showError(PayError.create(300, "获取状态错误", throwable));
            }
        });

    }
}
