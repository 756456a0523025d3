/*
 * Shows a paged, pull-to-refresh list of videos backed by one shared list of string maps.
 * onCreateView resets to page 1, builds the views and adapter, wires the refresh listener and
 * fetches the first page. Pulling down clears the rows and refetches page 1; pulling up asks for
 * the next page. Successful replies append to the list, and failed ones roll the page number back.
 * Video players are released when the fragment pauses or its tab becomes hidden.
 */
package com.renlenor.winemall.ui.fragments.indexfragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.ProcessColumnListAdapter;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessColumnFragment extends Fragment {
    /**
     * Argument-bundle key is the class's simple name; newInstance writes the tab's parameter under
     * it.
     */
    private static final String PARAM = ProcessColumnFragment.class.getSimpleName();

    private View view;
    private PullToRefreshListView rc_vido;
    private LinearLayoutManager layoutManager;
    private ProcessColumnListAdapter adapter;
    private RequestPostModelImpl requestPostModel;
    private boolean IS_REFRESH = true;
    /**
     * One-based page number sent as the "page" parameter; moved up by pull-up and back down on a
     * failed request.
     */
    private int PAGE = 1;
    /**
     * Shared with the adapter; replies append to it in place, so the list view follows its
     * contents after each notify.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Scroll snapshot kept by onScroll; visibleCount bounds the child loop in autoPlayVideo.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private int visibleCount = 0;
    private int totalCount = 0;
    /**
     * Empty-state view, shown instead of the list when there is nothing to display.
     */
    AutoRelativeLayout nodata;

    public static ProcessColumnFragment newInstance(String param) {
        ProcessColumnFragment fragment = new ProcessColumnFragment();
        Bundle args = new Bundle();
        args.putString(PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_process_column, container, false);
        // A view made again for this fragment loads the list afresh from page 1.
        PAGE = 1;
        list.clear();
        layoutManager = new LinearLayoutManager(getActivity());
        // Order matters: initview creates requestPostModel, rc_vido and the adapter, which
        // initRefresh and getData then use.
        initview();
        initRefresh();
        getData();
        return view;
    }

    private void initRefresh() {
        rc_vido.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared and the view is notified before the request, so old rows vanish
                // at once and the empty check in the reply sees a size of 0.
                PAGE = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: on page 2, pulling up sends page=3; if that request fails, onError sets
                // PAGE back to 2.
                PAGE = PAGE + 1;
                getData();
            }
        });
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // Page number sent as a decimal string.
        map.put("page", PAGE + "");
        requestPostModel.RequestPost(1, "https://app.winemall.example/app/video_data_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // No status field is checked; a reply without "list" throws and is caught
                    // below.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // The empty state appears only when the reply is empty and no rows are held.
                    // For example, an empty page 3 after 20 rows takes the else branch, adds
                    // nothing and keeps the list shown.
                    if (jsonArray.length() == 0 && list.size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                        rc_vido.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.GONE);
                        rc_vido.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("name", object.getString("name"));
                            map.put("readNumber", object.getString("readNumber"));
                            map.put("path", object.getString("path"));
                            map.put("defaultPath", object.getString("defaultPath"));
                            map.put("id", object.getString("id"));
                            list.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a parsed reply and a parse error, so the pull indicator stops in
                // either case.
                rc_vido.onRefreshComplete();
            }

            @Override
            public void onError(int what, String errorMsg) {
                // A failed load-more leaves the page to be asked for again.
                if (PAGE > 1) {
                    PAGE = PAGE - 1;
                }
                // Stops the pull indicator even when the request fails.
                rc_vido.onRefreshComplete();
            }
        });
    }

    private void initview() {
        requestPostModel = new RequestPostModelImpl();
        rc_vido = (PullToRefreshListView) view.findViewById(R.id.rc_vido);
        nodata = (AutoRelativeLayout) view.findViewById(R.id.nodata);
        adapter = new ProcessColumnListAdapter(getActivity(), list);
        rc_vido.setAdapter(adapter);
        rc_vido.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state changes are not handled
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per gesture; the snapshot changes only when the first
                // visible position moves.
                if (ProcessColumnFragment.this.firstVisibleItem == firstVisibleItem) {
                    return;
                }

                ProcessColumnFragment.this.firstVisibleItem = firstVisibleItem;
                ProcessColumnFragment.this.visibleCount = visibleItemCount;
                ProcessColumnFragment.this.totalCount = totalItemCount;
            }
        });
    }

    /**
     * Walks the visible rows (child indexes count from the first visible row), skipping rows
     * without a player. The first player whose visible rect spans its full height is started if it
     * is idle or in error, and the method returns. Example: a player 300 px tall with visible rect
     * top 0, bottom 300 qualifies; top 50 means it is partly scrolled off. If no player qualifies,
     * all videos are released.
     */
    private void autoPlayVideo(AbsListView view) {
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null) {
                continue;
            }

            JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
            Rect rect = new Rect();
            jzVideoPlayerStandard.getLocalVisibleRect(rect);
            int videoHeight = jzVideoPlayerStandard.getHeight();
            // Start the first fully visible player if it is idle or failed
            if (rect.top == 0 && rect.bottom == videoHeight) {
                if (jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL
                        || jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_ERROR) {
                    // Starts playback through the start button's click, the same path as a user
                    // tap.
                    jzVideoPlayerStandard.startButton.performClick();
                }

                return;
            }


        }
        // Reached only when no visible player is fully on screen.
        JZVideoPlayer.releaseAllVideos();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops playback when the user switches away from this tab, since the pager keeps the page
        // alive offscreen.
        if (!isVisibleToUser) {
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases players whenever the fragment pauses, so no video keeps playing after it leaves
        // the foreground.
        JZVideoPlayer.releaseAllVideos();
    }


}
