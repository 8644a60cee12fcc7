/*
 * Lists debug actions and Hybrid3 channel names in a ListView and runs the matching action when a
 * row is tapped. The adapter builds its rows from four fixed labels followed by the channels array
 * read from app.json. The click listener switches on the tapped row's text, so a label added to
 * the adapter needs its own case here, or it falls to the default that opens it as a channel.
 * onCreate stores the activity in a static context field, which the adapter and listener use for
 * views, toasts and URL opening.
 */
package ctrip.android.view.hybrid3.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.bridge.RenderHelper;
import ctrip.android.view.hybrid3.plugin.MessageExecService;
import ctrip.android.view.hybrid3.util.FileUtils;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.util.PackerUtils;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hybridv3DebugActivity extends Hybridv3BaseActivity {
    private static final String tag = "CtripHybrid3-Hybridv3DebugActivity";
    /**
     * This field is static, so it holds whichever instance of this activity ran onCreate last. It
     * is set before the adapter is created, and getView reads it.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_hybridv3_debug);
        context = this;
        ListViewAdapter localListViewAdapter = new ListViewAdapter();
        ListView localListView = (ListView) findViewById(R.id.main_listview);
        localListView.setAdapter(localListViewAdapter);

        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView,
                                    int paramAnonymousInt, long paramAnonymousLong) {
                // Each row is the plain TextView built in getView, so its text is the item string
                // itself and serves as the command key.
                String str = ((TextView) paramAnonymousView).getText().toString();
                Hybridv3LogUtils.log(tag, "channelName is:" + str);

                switch (str) {
                    case "jscore":
                        // Times JS core acquisition separately from the toast that follows and
                        // logs both durations in milliseconds.
                        long startTime = System.currentTimeMillis();
                        JSCoreHelper.getInstance().getJSCoreInstance();
                        long jscoreReadyTime = System.currentTimeMillis();
                        Hybridv3LogUtils.log(tag, "get jscore time is:" + (jscoreReadyTime - startTime));
                        Toast.makeText(context, tag + " test jscore....", Toast.LENGTH_LONG).show();
                        Hybridv3LogUtils.log(tag, "run test js time is:" + (System.currentTimeMillis() - jscoreReadyTime));
                        break;
                    case "reset":
                        // Shuts down the message service and empties the JS core and render view
                        // caches before forcing a fresh initialization, so re-initialization
                        // starts from empty caches.
                        MessageExecService.getInstance().stop();
                        JSCoreHelper.getInstance().clearJSCoreList();
                        RenderHelper.getInstance().clearCacheRenderViewList();
                        Hybridv3Manager.getInstance().forceInitHybrid3();
                        Hybridv3Manager.getInstance().hybridv3Init();
                        break;
                    case "copyfile":
                        break;
                    case "AboutDemoTest":
                        String sub_path = "index.html#/webapp/myctrip/common/feedback";
                        String url = H5URL.getHybridModleFolderPath() + "myctrip/" + sub_path;
                        HybridConfig.getHybridUrlConfig().openUrl(context, url, "");
                        break;
                    case "OpenUrl":
                        String myctripModuleFolderPath = H5URL.getHybridModuleURL("myctrip");
                        String aboutUrl = myctripModuleFolderPath + "index.html";
                        // For example, a module path P gives P +
                        // "index.html#common/about?notice=0", since %1$d formats the first
                        // argument, 0.
                        String url0 = String.format(aboutUrl + "#common/about?notice=%1$d", Integer.valueOf(0));
                        HybridConfig.getHybridUrlConfig().openUrl(context, url0, "");
                        break;
                    case "GoAbout":
                        Hybridv3Manager.getInstance().handlePath("/about/common/about/index?HY3TYPE=1");
                        break;

                    // Any other label is taken to be a channel name read from app.json.
                    default:
                        Hybridv3Manager.getInstance().gotoChannelByChannelName(str);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Hybridv3LogUtils.log(tag, "Hybridv3DebugActivity onResume invoke.");
    }


    class ListViewAdapter extends BaseAdapter {
        /**
         * Row order is fixed: reset, AboutDemoTest, OpenUrl, GoAbout, then the channels in the
         * order app.json lists them. The position argument indexes this list directly.
         */
        private ArrayList<String> items = new ArrayList<>();

        public ListViewAdapter() {
            this.items.add("reset");
            this.items.add("AboutDemoTest");
            this.items.add("OpenUrl");
            this.items.add("GoAbout");
            List<String> channels = getAppChannels();
            if (channels.size() >= 1) {
                for (int i = 0; i < channels.size(); i++) {
                    this.items.add(channels.get(i));
                }
            }
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call, and convertView is not reused.
            TextView textView = new TextView(Hybridv3DebugActivity.context);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(30.0F);
            textView.setText(this.items.get(position));
            return textView;
        }

        public List<String> getAppChannels() {
            List<String> appChannels = new ArrayList<>();
            try {
                // Debug mode reads the bundled asset copy of app.json. Otherwise the copy under
                // hybrid3/app.json is read through PackerUtils.
                String jsonStr = Hybridv3Manager.getInstance().isDebugMode() ?
                        FileUtils.readFromAssetsFile(FoundationContextHolder.context.getApplicationContext(), "hybrid/hybrid3/app.json")
                        : PackerUtils.readPackerFile("hybrid3/app.json");
                JSONObject json = new JSONObject(jsonStr);
                JSONArray channelJson = json.optJSONArray("channels");
                int channels = channelJson.length();
                if (channels >= 1) {
                    for (int i = 0; i < channels; i++) {
                        appChannels.add(channelJson.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return appChannels;
        }
    }

}
