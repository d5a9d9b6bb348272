/*
 * Foreground service that asks the server, one order at a time, for the pay status of unpaid
 * QR-code orders stored in the local database. onStartCommand loads the orders through
 * NoPayQrcodeOrderManager and posts handler message 1000; each message starts a thread running
 * queryOrderStatus on the order at pollIndex, and each outcome ends in scheduleNextPoll, which
 * posts the next message. Paid, failed and expired orders are deleted from both the database and
 * orderList, and a paid order also posts a notification that opens the collection records screen.
 * orderList, pollIndex and pendingRestart are shared by onStartCommand, the polling thread and the
 * HTTP callback, and the service stops itself once the list is empty.
 */
package com.talnerel.wallet.module_unionpay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.union_pay.OrderQueryInfo;
import com.talnerel.http.entity.union_pay.QueryQrcodePayStatusParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.db.NoPayQrcodeOrderInfo;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;

import java.util.List;

public class PollingService extends Service {

    private static final String TAG = PollingService.class.getName().toString();

    /**
     * Set to the service itself in onCreate, so it is null until then; used for database access,
     * stored user info and intents.
     */
    private Context context;

    /**
     * 待轮询查询的订单信息列表
     */
    private List<NoPayQrcodeOrderInfo> orderList;

    /**
     * 当前查询的订单下标
     */
    private int pollIndex = 0;

    /**
     * 首次轮询标志
     */
    private boolean firstRun = true;

    /**
     * Set by any start command after the first one; scheduleNextPoll consumes it to restart from
     * index 0 after 30 seconds instead of moving on through the list.
     */
    private boolean pendingRestart = false;

    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Runs on the main looper; message 1000 means run one query.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    startPolling();
                    break;
            }

        }
    };

    private void startPolling() {
        // The next message is posted only after the current query ends, so queries run one after
        // another, not in parallel.
        new Thread(() -> queryOrderStatus()).start();
    }

    /**
     * 进行一次订单信息查询之后，决定下一次的查询时机
     */
    private void scheduleNextPoll(boolean isRemoved){
        // No message is posted on this path, so polling ends here.
        if (orderList.size() == 0) {
            LogUtils.debug(TAG, "查询完毕，已无需要轮询查询的订单信息");
            this.stopSelf();
            return;
        }

        /*
         *先判断pendingRestart标识，如果pendingRestart=true，
         *那么说明在查询的时候收到过新的启动命令，数据库里面的值更新了，pollIndex重置为0，即从头开始循环查询
         * pendingRestart=false，才判断pollIndex的值
         * */
        if (pendingRestart) {
            pollIndex = 0;
            handler.sendEmptyMessageDelayed(1000, 30 * 1000);
            pendingRestart = false;
            return;
        }

        if (!isRemoved) {
            pollIndex++;
        }

        // Orders in one round are queried back to back; only the wrap-around waits. Example: 3
        // orders, pollIndex 2 not removed becomes 3, which is at least 3, so it resets to 0 and
        // the next round starts in 30 seconds. Removing the last item wraps the same way: [A, B]
        // with index 1 removed leaves size 1 and 1 is at least 1.
        if (pollIndex >= orderList.size()) {
            pollIndex = 0;
            LogUtils.debug(TAG, "----- 下一轮查询时间为：30秒后 -----");
            handler.sendEmptyMessageDelayed(1000, 30 * 1000);
        } else {
            handler.sendEmptyMessage(1000);
        }
    }

    /**
     * Any exception thrown while reading the order or building the request lands in the catch
     * below, which moves on to the next order.
     */
    private void queryOrderStatus() {
        try {
            LogUtils.debug(TAG, "查询订单信息下标为：" + pollIndex);
            NoPayQrcodeOrderInfo order = orderList.get(pollIndex);
            LogUtils.debug(TAG, "订单信息流水号为：" + order.getOrderNo());

            /*超过3分钟未查到结果不再继续轮询查询,直接从数据库里面删除该条记录*/
            if (order.getQueryStartTime() > 0) {
                long time = System.currentTimeMillis();
                // 3 * 60 * 1000 = 180000 ms; an order first queried at time t is deleted without a
                // request once the clock reaches t + 180000.
                if ((time - order.getQueryStartTime()) >= (3 * 60 * 1000)) {
                    LogUtils.debug(TAG, "该订单已超过5分钟未支付，直接从数据库中删除");
                    NoPayQrcodeOrderManager.getInstance(context).delete(order);
                    orderList.remove(order);
                    scheduleNextPoll(true);
                    return;
                }
            } else {
                order.setQueryStartTime(System.currentTimeMillis());
                NoPayQrcodeOrderManager.getInstance(context).update(order);
            }

            // The request carries the merchant and login values stored for the current user, along
            // with fixed strings for the query type.
            QueryQrcodePayStatusParam mQqpsp = new QueryQrcodePayStatusParam();
            mQqpsp.setOrderNo(order.getOrderNo());
            mQqpsp.setCustomerNo(UserInfoUtils.getMerchantCode(context));
            mQqpsp.setUsername(UserInfoUtils.getUserId(context));
            mQqpsp.setLoginKey(UserInfoUtils.getLoginKey(context));
            mQqpsp.setMerKey(UserInfoUtils.getMerKey(context));
            mQqpsp.setPlatformCode(UserInfoUtils.getPlatFormCode(context));
            mQqpsp.setScanQRType("queryScanPayStatus");
            mQqpsp.setServiceType("CUPQRC");
            HttpApiManager.getInstance().getQrTradeStatus(mQqpsp, new BaseCallbackObserver<OrderQueryInfo>(context) {
                @Override
                public void onNext(OrderQueryInfo orderQueryInfo) {
                    // A null result leaves the order in place for a later round.
                    if (orderQueryInfo == null) {
                        LogUtils.debug(TAG, "订单查询失败");
                        scheduleNextPoll(false);
                        return;
                    }

                    // SUCCESS maps to 0 (paid) and FAILURE to 1 (dropped); PROCESSING, NOTPAY and
                    // any other code fall to the default branch, which keeps the order and moves
                    // on.
                    int payStatus = -1;
                    switch (orderQueryInfo.getTransRespCode()) {
                        case "PROCESSING":
                            payStatus = 3;
                            break;
                        case "SUCCESS":
                            payStatus = 0;
                            break;
                        case "NOTPAY":
                            payStatus = 2;
                            break;
                        case "FAILURE":
                            payStatus = 1;
                            break;
                    }
                    switch (payStatus) {
                        case 0:
                            onOrderPaid(order, orderQueryInfo);
                            break;
                        case 1:
                            NoPayQrcodeOrderManager.getInstance(context).delete(order);
                            orderList.remove(order);
                            scheduleNextPoll(true);
                            break;
                        default:
                            scheduleNextPoll(false);
                            break;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network errors keep the order and advance the index, the same as a pending
                    // status.
                    LogUtils.debug(TAG, "订单查询失败：" + e.getMessage());
                    scheduleNextPoll(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "------------- 查询异常 --------------");
            scheduleNextPoll(false);
        }
    }

    /**
     * The database row is deleted first, then the notification is shown, then the order leaves
     * orderList and scheduling keeps the index in place.
     */
    private void onOrderPaid(NoPayQrcodeOrderInfo order, OrderQueryInfo orderQueryInfo) {
        LogUtils.debug(TAG, "订单状态更新成功，流水号为：" + order.getOrderNo());
        NoPayQrcodeOrderManager.getInstance(context).delete(order);
        showPaymentNotification(order.getOrderNo(), orderQueryInfo.getPayAmount());
        orderList.remove(order);
        scheduleNextPoll(true);
    }

    @SuppressLint("WrongConstant")
    private void showPaymentNotification(String mOrderNum, String mTransAmt) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id must match the channel created in onCreate for the notification to show
        // on API 26+.
        notification = new NotificationCompat.Builder(this, "com.talnerel.wallet")
                .setContentTitle("交易成功，订单号：" + mOrderNum)
                .setContentText("交易金额：￥" + mTransAmt + "，点击查看详情")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("您有一笔新的订单通知")        //设置状态栏上显示的滚动文字
                .setWhen(System.currentTimeMillis())    //通知产生的时间
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)//设置这个标志当用户单击通知之后就自动消失了
                .build();

        // The last six characters of the order number must parse as an int, e.g. an order number
        // ending in "004521" gives id 4521. Orders whose endings parse to the same number replace
        // each other's notification.
        int notifyId = Integer.valueOf(mOrderNum.substring(mOrderNum.length() - 6));

        Intent intent = new Intent(context, MakeCollectionsRecordsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tab", 2);
        intent.putExtras(bundle);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings an
        // existing records screen to the top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every payment notification share one
        // PendingIntent, whose extras are updated each time; they are always tab 2.
        notification.contentIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyId, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "--------------- 轮询服务启动 ---------------");
        context = this;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 26+ the "com.talnerel.wallet" channel must exist before any notification using it is
        // posted. Creating it again with the same id does not add a second channel.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel;
            channel = new NotificationChannel("com.talnerel.wallet", "Channel One",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // The ongoing foreground notification has an empty content intent and id 1; FLAG_NO_CLEAR
        // keeps the user from swiping it away.
        PendingIntent pintent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        Notification notification;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, "com.talnerel.wallet")
                    .setChannelId("com.talnerel.wallet")
                    .setContentIntent(pintent)
                    .build();
        } else {
            notification = new Notification();
        }
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);

        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // InnnerService enters the foreground with its own id 212, then stops and removes its
            // notification straight away.
            startService(new Intent(this, InnnerService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "--------------- 轮询服务关闭 ---------------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start reloads the whole list from the database, replacing the list being polled.
        orderList = NoPayQrcodeOrderManager.getInstance(context).queryAll();
        if (orderList == null || orderList.size() == 0) {
            LogUtils.debug(TAG, "无需要轮询查询的订单信息");
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        LogUtils.debug(TAG, "需要轮询查询的订单信息数量：" + orderList.size());

        // Only the first start posts a message; later starts just set pendingRestart, so a single
        // chain of polls keeps running, and it picks up the new list from index 0 when its current
        // query finishes.
        if (firstRun) {
            handler.sendEmptyMessageDelayed(1000, 30 * 1000);
            firstRun = false;
        } else {
            pendingRestart = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 辅助服务：以前台服务方式启动后立即停止自身
     */
    public static class InnnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.talnerel.wallet", "Channel One",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }
            PendingIntent pintent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            Notification notification;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, "com.talnerel.wallet")
                        .setChannelId("com.talnerel.wallet")
                        .setContentIntent(pintent)
                        .build();
            } else {
                notification = new Notification();
            }
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // stopSelf comes before stopForeground(true), which removes this service's
            // notification as it stops.
            startForeground(212, notification);
            stopSelf();
            stopForeground(true);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }
}
