/*
 * Shows a node tree delivered over EventBus as a path list and a child list, building the
 * parent-child links on a background task. onNodeResponse empties the lists, adopts the incoming
 * list and sorts it by proxy node id, then queues RelationHandleTask on ThreadUtils' single
 * executor. Its handleData attaches to each node the nodes whose proxy id equals its node id, and
 * onSuccess puts the first node at the root of the path. Both adapters are built with
 * mMainNodeList and mSubNodeList, and the rest of the code only mutates those instances. Clicks
 * move back along the path or descend into a child.
 */
package com.cyreria.operation.ui.debug.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.adapter.TopologyNodeMainAdapter;
import com.cyreria.operation.ui.debug.adapter.TopologyNodeSubAdapter;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 树型拓扑关系可视化示例
 *
 */
public class TopologyStructureFragment1 extends BasicFragment {

    private static final String TAG = "TopologyStructure";

    private RecyclerView mMainNodeView;//主界面视图
    private RecyclerView mSubNodeView;//子界面视图

    private TopologyNodeMainAdapter mMainNodeAdapter;
    private TopologyNodeSubAdapter mSubNodeAdapter;

    /**
     * mAllNodeList is the event's list; mMainNodeList is the displayed path, root first;
     * mSubNodeList lists the children of the last selected node.
     */
    private List<NodeInformation> mAllNodeList, mMainNodeList, mSubNodeList;

    // Guards mAllNodeList between the event handler and the background linking task.
    private final Object mNodeLock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View decorView = inflater.inflate(R.layout.fragment_topology_stru, container, false);
        initView(decorView);
        return decorView;
    }

    private void initView(View view) {
        TextView title = view.findViewById(R.id.tptq);
        title.setText(getStringRes(R.string.prefix_courts) + mApplication.courtsId());
        mMainNodeView = view.findViewById(R.id.myRecyclerView);
        mMainNodeView.setLayoutManager(new LinearLayoutManager(mContext));
        mMainNodeView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mSubNodeView = view.findViewById(R.id.myRecyclerView2);
        mSubNodeView.setLayoutManager(new LinearLayoutManager(mContext));
        mSubNodeView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        mAllNodeList = new ArrayList<>();
        mMainNodeList = new ArrayList<>();
        mMainNodeAdapter = new TopologyNodeMainAdapter(mMainNodeList);
        mMainNodeView.setAdapter(mMainNodeAdapter);
        mSubNodeList = new ArrayList<>();
        mSubNodeAdapter = new TopologyNodeSubAdapter(mSubNodeList);
        mSubNodeView.setAdapter(mSubNodeAdapter);

        // Cuts the path back to the clicked entry; e.g. path size 3 at position 1 gives lastItem
        // 1, removing one entry, and the sub list then shows that node's children.
        mMainNodeAdapter.setOnItemClickListener((adapter, view, position) -> {
            //计算末尾需要移除数据的个数
            int lastItem = mMainNodeList.size() - position - 1;
            if (mMainNodeList.size() != 1) {
                for (int i = 0; i < lastItem; i++) {
                    mMainNodeList.remove(mMainNodeList.size() - 1);//移除末尾数据
                    TimeUtil.sleep(1);
                }
                mMainNodeAdapter.notifyDataSetChanged();//刷新数据
            }
            List<NodeInformation> tempList = mMainNodeList.get(position).getChildList();
            // When the node has no children the sub list is left unchanged and keeps its previous
            // contents.
            if (!FrameUtil.isEmpty(tempList)) {
                mSubNodeList.clear();
                mSubNodeList.addAll(tempList);
                mSubNodeAdapter.notifyDataSetChanged();
            }
        });

        // Appends the child to the path and replaces the sub list with its own children, clearing
        // it even when there are none.
        mSubNodeAdapter.setOnItemClickListener((adapter, view, position) -> {
            //先添加到父列表后
            mMainNodeList.add(mSubNodeList.get(position));
            mMainNodeAdapter.notifyDataSetChanged();
            //根据子列表点击位置 获取子列表集合与刷新子列表数据
            NodeInformation bean = mSubNodeList.get(position);
            mSubNodeList.clear();
            List<NodeInformation> tempList = bean.getChildList();
            if (!FrameUtil.isEmpty(tempList)) {
                mSubNodeList.addAll(tempList);
            }
            mSubNodeAdapter.notifyDataSetChanged();
        });
    }

    @Subscribe
    public void onNodeResponse(List<NodeInformation> t) {
        Log.e(TAG, "t " + t.size());
        synchronized (mNodeLock) {
            // Runs before the field is replaced, so it clears the previous event's list as well as the
            // two displayed lists.
            restoreContainer();
            // The event's list itself is kept and sorted in place, so the poster's list is reordered
            // and receives child lists.
            this.mAllNodeList = t;
            nodeSortWithProxyTag(this.mAllNodeList);
        }
        // Linking runs on the single-thread executor; the path root is added only in onSuccess
        // after handleData finishes.
        ThreadUtils.executeBySingle(new RelationHandleTask());
    }

    /**
     * 恢复缓存数据为初始状态
     */
    private void restoreContainer() {
        boolean val1 = clearListData(mAllNodeList);
        boolean val2 = clearListData(mMainNodeList);
        boolean val3 = clearListData(mSubNodeList);
        Log.i(TAG, "ac-" + val1 +"|mc-"+val2 +"|sc-"+val3);
        mMainNodeAdapter.notifyDataSetChanged();
        mSubNodeAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true in every case: a null argument is answered with a fresh empty local list, and
     * any other list is cleared.
     */
    private boolean clearListData(List<?> list){
        if(list == null){
            list = new ArrayList<>();
        }else{
            if(!list.isEmpty()){
                list.clear();
            }
        }
        return list.isEmpty();
    }

    private class RelationHandleTask extends ThreadUtils.Task<Boolean>{
        @Override
        public Boolean doInBackground() {
            synchronized (mNodeLock) {
                handleData();
            }
            return true;
        }

        @Override
        public void onSuccess(Boolean success) {
            //初始化第一层数据，将第一个数据默认显示出来
            if (mAllNodeList.size() > 0) {
                mMainNodeList.add(mAllNodeList.get(0));
                mMainNodeAdapter.notifyDataSetChanged();
            }else{
                mMainNodeAdapter.notifyDataSetChanged();
                mSubNodeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail(Throwable t) {

        }
    }

    /**
     * 处理数据列表关系
     */
    private void handleData() {
        // Keys are proxy node ids and values the ids of nodes sharing that proxy id; the sort in
        // onNodeResponse keeps equal proxy ids adjacent.
        Map<Integer, List<Integer>> tempMap = new HashMap<>();//根据ProxyTag判断哪些数据下有哪些子数据
        List<Integer> childNodeList = new ArrayList<>();//子节点数据
        int lastIndex = mAllNodeList.size() - 1;
        //判断第n条数据的ProxyTag是否等于前n-1的数据的ProxyTag，等于 将n-1的头放进集合
        for (int w = 1; w < mAllNodeList.size(); w++) {
            //假如第n条数据的ProxyTag等于前n-1的数据的ProxyTag  向集合中添加前n-1的头
            if (mAllNodeList.get(w).getProxyNodeId() == mAllNodeList.get(w - 1).getProxyNodeId()) {
                childNodeList.add(mAllNodeList.get(w - 1).getNodeId());
                if (w == lastIndex) { //列表末尾时
                    childNodeList.add(mAllNodeList.get(w).getNodeId());
                    List<Integer> tempList = new ArrayList<>(childNodeList); //相当于新的集合
                    tempMap.put(mAllNodeList.get(w - 1).getProxyNodeId(), tempList);//所有集合存到map
                }
            } else {
                childNodeList.add(mAllNodeList.get(w - 1).getNodeId());
                // Copied because childNodeList is cleared on the next line and reused for the
                // following run.
                List<Integer> list1 = new ArrayList<>(childNodeList);
                tempMap.put(mAllNodeList.get(w - 1).getProxyNodeId(), list1);
                childNodeList.clear();//恢复初始状态
                if (w == lastIndex) {//列表末尾时
                    childNodeList.add(mAllNodeList.get(w).getNodeId());
                    List<Integer> list2 = new ArrayList<>(childNodeList);
                    tempMap.put(mAllNodeList.get(w).getProxyNodeId(), list2);
                }
            }
        }
        LogUtils.eTag(TAG, "map " + tempMap.toString());
        // A node whose id equals a key takes that key's ids as children, turned into node objects
        // by findNodeWithID; keys are unique, so break ends the scan once one matches.
        for (int i = 0; i < mAllNodeList.size(); i++) {
            for (Map.Entry<Integer, List<Integer>> entry : tempMap.entrySet()) {
                if (mAllNodeList.get(i).getNodeId() == entry.getKey()) {
                    //获取子节点数据与集合并初始化（根据子ID获取实体）
                    List<NodeInformation> clist = new ArrayList<>();
                    for (int c = 0; c < entry.getValue().size(); c++) {
                        NodeInformation childNodeBean = findNodeWithID(entry.getValue().get(c));
                        clist.add(childNodeBean);
                    }
                    mAllNodeList.get(i).setChildList(clist);
                    break;
                }
                TimeUtil.sleep(1);
            }
        }
    }

    /**
     * Returns the first node in mAllNodeList with this id, or null when none matches.
     */
    private NodeInformation findNodeWithID(int childID) {
        for(NodeInformation nodeInfo : mAllNodeList){
            if(childID == nodeInfo.getNodeId()){
                return nodeInfo;
            }
            TimeUtil.sleep(1);
        }
        return null;
    }

    private void nodeSortWithProxyTag(List<NodeInformation> list) {
        // Orders ascending by proxy node id, which the run grouping in handleData depends on.
        Collections.sort(list, (a, b) -> Integer.compare(a.getProxyNodeId() - b.getProxyNodeId(), 0));
    }

    @Override
    protected void denyRetryStop() {}

    @Override
    protected void errorRetryStop() {}

    @Override
    public void onDestroyView() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
