/*
 * Shows one saved topology record as a drill-down tree, with the concentrator id and fetch time at
 * the top and two linked lists below. onCreate reads the record from the intent, binds the views,
 * and then builds the data. initData sorts the flat node list by proxy node id, and
 * processNodeList groups it into per-node child lists. The parent list works as a breadcrumb path
 * and the child list shows the children of the node at the end of that path. Both click handlers
 * edit the same shared lists in place and then notify their adapters.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.debug.adapter.TopologyChildNodeAdapter;
import com.cyreria.operation.ui.debug.adapter.TopologyParentNodeAdapter;
import com.cyreria.operation.ui.debug.model.TopologyRecord;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 拓扑结构
 */

public class TopologyStructureActivity extends AppCompatActivity {

    private static final String TAG = "TopologyStructure";

    private Context mContext;

    /**
     * Shows the concentrator id. When the record has no id, the application-wide courts id is
     * shown instead.
     */
    private TextView mCcoIdText;
    /**
     * 拓扑获取时间
     */
    private TextView mRecordTime;
    /**
     * 父节点
     */
    private RecyclerView mParentNodeView;
    /**
     * 子节点
     */
    private RecyclerView mChildNodeView;

    /**
     * Comes from the intent extra and stays null when the extra or the intent is missing. In that
     * case initData shows nothing.
     */
    private TopologyRecord mTopologyRecord;
    private TopologyParentNodeAdapter mParentAdapter;
    private TopologyChildNodeAdapter mChildAdapter;
    /**
     * This is the record's own list object, not a copy, so the sorting and setChildList calls
     * change the record's nodes.
     */
    private List<NodeInformation> mNodeList;
    /**
     * The current breadcrumb path and the children shown for its selected node. The adapters hold
     * these same list instances, so they are only cleared and refilled, never reassigned.
     */
    private List<NodeInformation> mChildNodeList;
    private List<NodeInformation> mParentNodeList;
    /**
     * Holds only the nodes that received a child list, sorted by proxy id.
     */
    private List<NodeInformation> mProcessedNodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topology_structure);
        mContext = this;
        // Must run before initData, which reads mTopologyRecord.
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mTopologyRecord = (TopologyRecord) intent.getSerializableExtra("topology_record");
    }

    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TitleFragment fragment = (TitleFragment) fragmentManager.findFragmentById(R.id.fragment_topology_structure);
        if (fragment != null) {
            fragment.setTitleText(R.string.topology_structure);
        }

        mCcoIdText = findViewById(R.id.tv_topology_structure_courts);
        mRecordTime = findViewById(R.id.tv_topology_structure_time);

        //父节点
        mParentNodeView = findViewById(R.id.rv_topology_structure_parent);
        mParentNodeView.setLayoutManager(new LinearLayoutManager(mContext));
        mParentNodeView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        //子节点
        mChildNodeView = findViewById(R.id.rv_topology_structure_child);
        mChildNodeView.setLayoutManager(new LinearLayoutManager(mContext));
        mChildNodeView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        // Returning early leaves both RecyclerViews without adapters and sets no click listeners.
        if (mTopologyRecord == null) {
            return;
        }

        //初始化数据
        String courtsId = mTopologyRecord.getConcentratorId();

        mCcoIdText.setText(new SpanUtils().append(getResources().getString(R.string.prefix_courts))
                .append(TextUtils.isEmpty(courtsId) ? SPLApplication.spl().courtsId() : courtsId)
                .setForegroundColor(ResourceUtil.getColor(R.color.colorPrimary))
                .create());

        mRecordTime.setText(new SpanUtils().append(getResources().getString(R.string.prefix_get_time))
                .append(TimeUtil.getTimeWithSeconds(mTopologyRecord.getTime()))
                .setForegroundColor(ResourceUtil.getColor(R.color.colorPrimary))
                .create());

        List<NodeInformation> nodeList = mTopologyRecord.getTopologyList();
        // An empty or missing topology list still shows the id and time lines but no tree.
        if (FrameUtil.isEmpty(nodeList)) {
            return;
        }
        //升序排序
        listSortByTEI(nodeList);

        //解析成树状结构
        mNodeList = nodeList;
        mChildNodeList = new ArrayList<>();
        mParentNodeList = new ArrayList<>();
        mProcessedNodeList = new ArrayList<>();

        // The adapters are created before processNodeList and the initial fill, so the later
        // notifyDataSetChanged calls have a target.
        mParentAdapter = new TopologyParentNodeAdapter(mParentNodeList);
        mParentNodeView.setAdapter(mParentAdapter);

        mChildAdapter = new TopologyChildNodeAdapter(mChildNodeList);
        mChildNodeView.setAdapter(mChildAdapter);

        processNodeList();

        //初始数据
        if (mNodeList.size() > 0) {
            // After sorting, index 0 is the node with the smallest proxy id, which becomes the
            // root of the breadcrumb.
            NodeInformation nodeInformation = mNodeList.get(0);
            mParentNodeList.add(nodeInformation);
            mParentAdapter.notifyDataSetChanged();

            List<NodeInformation> childList = nodeInformation.getChildList();
            if (!FrameUtil.isEmpty(childList)) {
                mChildNodeList.addAll(childList);
                mChildAdapter.notifyDataSetChanged();
            }
        }

        // Must come after the adapters are created, because the listeners are set on them.
        onItemClickEvent();
    }

    private void onItemClickEvent() {
        mParentAdapter.setOnItemClickListener((adapter, view, position) -> {
            mChildNodeList.clear();

            //点击后要显示一级节点，需要移除后面的节点
            int removeCount = mParentNodeList.size() - position - 1;

            if (mParentNodeList.size() != 1) {
                for (int i = 0; i < removeCount; i++) {
                    mParentNodeList.remove(mParentNodeList.size() - 1);
                }
                mParentAdapter.notifyDataSetChanged();
            }

            // Reads the clicked node after trimming. Because only later entries were removed,
            // position still points at it.
            if (mParentNodeList.get(position).getChildList() != null) {
                mChildNodeList.addAll(mParentNodeList.get(position).getChildList());
            }

            mChildAdapter.notifyDataSetChanged();
        });

        // Pushes the tapped child onto the path and replaces the child list with that child's own
        // children. A node with no child list shows an empty list.
        mChildAdapter.setOnItemClickListener((adapter, view, position) -> {
            NodeInformation nodeInformation = mChildNodeList.get(position);
            mParentNodeList.add(nodeInformation);
            mParentAdapter.notifyDataSetChanged();

            mChildNodeList.clear();
            if (nodeInformation.getChildList() != null) {
                mChildNodeList.addAll(nodeInformation.getChildList());
            }
            mChildAdapter.notifyDataSetChanged();
        });
    }

    private void processNodeList() {
        // Maps each proxy node id to the ids of the nodes that name it as proxy. This relies on
        // the list already being sorted, so that equal proxy ids sit next to each other.
        Map<Integer, ArrayList<Integer>> childNodeIdMap = new ArrayMap<>();
        List<Integer> childIdList = new ArrayList<>();

        for (int i = 0; i < mNodeList.size(); i++) {
            if (i == 0) {
                LogUtils.iTag(TAG, "CCO.");
            } else {
                // A run of equal proxy ids keeps growing. The previous node joins the run, and at
                // the end of the list the last node is added and the run is stored.
                if (mNodeList.get(i).getProxyNodeId() == mNodeList.get(i - 1).getProxyNodeId()) {
                    childIdList.add(mNodeList.get(i - 1).getNodeId());

                    if (i == mNodeList.size() - 1) {
                        childIdList.add(mNodeList.get(i).getNodeId());
                        ArrayList<Integer> childIds = new ArrayList<>(childIdList);
                        childNodeIdMap.put(mNodeList.get(i - 1).getProxyNodeId(), childIds);
                    }
                } else {
                    // A proxy change closes the previous run under its proxy id. For proxies
                    // [0,1,1,2] with ids [1,2,3,4], the map becomes {0:[1], 1:[2,3], 2:[4]}.
                    childIdList.add(mNodeList.get(i - 1).getNodeId());
                    ArrayList<Integer> childIds = new ArrayList<>(childIdList);
                    childNodeIdMap.put(mNodeList.get(i - 1).getProxyNodeId(), childIds);
                    childIdList.clear();

                    // When the last node starts a new run, it forms a run of one. A list with a
                    // single node never enters this loop and leaves the map empty.
                    if (i == mNodeList.size() - 1) {
                        childIdList.add(mNodeList.get(i).getNodeId());
                        ArrayList<Integer> lastChildIds = new ArrayList<>(childIdList);
                        childNodeIdMap.put(mNodeList.get(i).getProxyNodeId(), lastChildIds);
                    }
                }
            }
        }

        LogUtils.eTag(TAG, "map " + childNodeIdMap.toString());

        //把集合按照map的解析组成树状结构
        for (int i = 0; i < mNodeList.size(); i++) {
            for (Map.Entry<Integer, ArrayList<Integer>> entry : childNodeIdMap.entrySet()) {
                // A node becomes a parent only when its own id appears as some run's proxy id. In
                // the example, node 1 gets children [2,3] and node 2 gets [4].
                if (mNodeList.get(i).getNodeId() == entry.getKey()) {
                    ArrayList<NodeInformation> childList = new ArrayList<>();
                    for (int j = 0; j < entry.getValue().size(); j++) {
                        // Looks up each child id by a linear scan, so ids that are not in the list
                        // are dropped.
                        NodeInformation nodeInfo = findNodeByTEI(entry.getValue().get(j));
                        if (nodeInfo != null) {
                            childList.add(nodeInfo);
                        }
                    }
                    mNodeList.get(i).setChildList(childList);
                    mProcessedNodeList.add(mNodeList.get(i));
                }
            }
        }
        listSortByTEI(mProcessedNodeList);
    }

    private NodeInformation findNodeByTEI(int nodeId) {
        // Returns the first node with a matching id, or null when there is none.
        for (int i = 0; i < mNodeList.size(); i++) {
            if (mNodeList.get(i).getNodeId() == nodeId) {
                return mNodeList.get(i);
            }
        }
        return null;
    }

    /**
     * 拓扑节点升序排序
     */
    private void listSortByTEI(List<NodeInformation> nodeInfoList) {
        // Sorts in place by proxy node id, smallest first. Collections.sort is stable, so nodes
        // that share a proxy keep their received order within the run.
        Collections.sort(nodeInfoList, (p1, p2) -> Integer.compare(p1.getProxyNodeId() - p2.getProxyNodeId(), 0));
    }
}
