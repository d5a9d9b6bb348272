/*
 * Offers a list of four actions that start, stop, bind to and unbind from MyTestServer. The item
 * position picks the action, so the order in buildMenuItems must match the switch cases. Binding
 * and unbinding share the one DemoServiceConnection made in onCreate, whose callbacks only log.
 * onCreate sets the content view, creates the connection, looks up the views, wraps logView in a
 * LogPrinter and only then adds the click listener.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landicorp.logging.AppLogger;
import com.landicorp.server.test.MyTestServer;
import com.landicorp.testframe.LogPrinter;
import com.landicorp.testframe.LogView;

import java.util.ArrayList;
import java.util.List;

public class ServerTestActivity extends Activity {

    private static final String TAG = "landi_tag_andcomlib_ServerTestActivity";

    DemoServiceConnection serviceConnection;

    ListView listView; // 操作列表
    LogPrinter logController;
    LogView logView; // 日志显示

    /** 绑定界面控件 */
    private void bindViews() {
        logView = (LogView) findViewById(R.id.textview_log);
        listView = (ListView) findViewById(R.id.listview_operation);
        // The adapter shows buildMenuItems in order, so positions 0 to 3 line up with the switch
        // in setListeners.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, buildMenuItems()));
    }


    /** 为列表设置点击侦听 */
    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions outside 0 to 3 match no case and do nothing. For example, tapping the
                // third item gives position 2, which binds with BIND_AUTO_CREATE and so creates
                // the service if it is not already running.
                switch (position){
                    case 0: startService(new Intent(ServerTestActivity.this, MyTestServer.class));
                        break;
                    case 1: stopService(new Intent(ServerTestActivity.this, MyTestServer.class));
                        break;
                    case 2: bindService(new Intent(ServerTestActivity.this, MyTestServer.class)
                            , serviceConnection, Service.BIND_AUTO_CREATE);
                        break;
                    // unbindService throws when the connection is not bound. Because that
                    // exception is swallowed, tapping unBindService before binding, or twice, has
                    // no visible effect.
                    case 3: try{
                        unbindService(serviceConnection);
                    }catch (Exception e){
                    }
                        break;

                }
            }
        });
    }

    /** 为应用listView界面准备测试项目 */
    private List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<String>();
        menuItems.add("startService");
        menuItems.add("stopService");
        menuItems.add("bindService");
        menuItems.add("unBindService");
        return menuItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server);
        // Created before setListeners because the bind and unbind cases pass this same object.
        serviceConnection = new DemoServiceConnection();

        bindViews();
        // Must follow bindViews, since logView is only found there.
        logController = new LogPrinter(logView);

        setListeners();

    }

    /**
     * Both callbacks only write a verbose log line; the IBinder from the service is not kept.
     */
    class DemoServiceConnection implements ServiceConnection{

        public DemoServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLogger.logVerbose(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.logVerbose(TAG, "onServiceDisconnected");

        }
    }
}
