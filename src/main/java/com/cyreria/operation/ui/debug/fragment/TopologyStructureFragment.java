/*
 * Builds a two-pane browser for a node tree delivered over EventBus: the left list is a path from
 * the root, and the right list shows the children of the node picked last. onEvenGet clears all
 * state and sorts the incoming nodes by proxy node id. delData then links each node to the nodes
 * whose proxy id equals its node id, and collects those parents in pNodeList. The first sorted
 * node becomes the root of the path. Clicking a path entry cuts the path back to it and lists its
 * children, while clicking a child appends it to the path and lists its own children.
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
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.adapter.NodeInfoAdapter;
import com.cyreria.operation.ui.debug.adapter.NodeInfoAdapter2;
import com.cyreria.operation.utils.LogUtils;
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
public class TopologyStructureFragment extends BasicFragment {

    private static final String TAG = "TopologyStructure";

    private RecyclerView myRecyclerView;
    private RecyclerView myRecyclerView2;
    private NodeInfoAdapter mNodeInfoAdapter;
    private NodeInfoAdapter2 mNodeInfoAdapter2;

    /**
     * Full node list from the latest event; after delData its nodes carry their child lists, and
     * findNode searches it.
     */
    private ArrayList<NodeInformation> tNodeList;

    /**
     * Nodes from tNodeList that received a child list in delData, sorted by proxy node id.
     */
    private ArrayList<NodeInformation> pNodeList;

    /**
     * mNodeList is the path shown in the left list, root first; mNodeList2 holds the children of
     * the last selected node for the right list.
     */
    private ArrayList<NodeInformation> mNodeList, mNodeList2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View decorView = inflater.inflate(R.layout.fragment_topology_stru, container, false);
        initView(decorView);
        return decorView;
    }

    private void initView(View view) {
        TextView title = view.findViewById(R.id.tptq);
        title.setText(getStringRes(R.string.prefix_courts) + mApplication.courtsId());
        myRecyclerView = view.findViewById(R.id.myRecyclerView);
        myRecyclerView2 = view.findViewById(R.id.myRecyclerView2);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        myRecyclerView2.setLayoutManager(new LinearLayoutManager(mContext));
        myRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        myRecyclerView2.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Registered on every view creation and unregistered in onDestroyView, so node lists are
        // only received while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so both RecyclerViews already exist when adapters are attached.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        // The lists below are assigned only after the adapters are built, so the adapters see the
        // working lists once setNewInstance passes them in the event and click handlers.
        mNodeInfoAdapter = new NodeInfoAdapter(mNodeList);
        mNodeInfoAdapter2 = new NodeInfoAdapter2(mNodeList2);
        myRecyclerView.setAdapter(mNodeInfoAdapter);
        myRecyclerView2.setAdapter(mNodeInfoAdapter2);

        tNodeList = new ArrayList<>();
        pNodeList = new ArrayList<>();

        mNodeList = new ArrayList<>();
        mNodeList2 = new ArrayList<>();

        // Selecting a path entry truncates the path after it and shows its children; e.g. path [A,
        // B, C] with position 0 gives lastItem = 3 - 0 - 1 = 2, so B and C are removed and A's
        // children fill the right list.
        mNodeInfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            mNodeList2.clear();
            //计算末尾需要移除数据的个数
            int lastItem = mNodeList.size() - position - 1;
            // With a single entry lastItem is 0, so skipping the loop changes nothing but saves
            // the refresh.
            if (mNodeList.size() != 1) {
                for (int i = 0; i < lastItem; i++) {
                    mNodeList.remove(mNodeList.size() - 1);//移除末尾数据
                }
                mNodeInfoAdapter.notifyDataSetChanged();//刷新数据
            }
            //向子列表填充数据
            if (mNodeList.get(position).getChildList() != null) {
                mNodeList2.addAll(mNodeList.get(position).getChildList());
            }
            mNodeInfoAdapter2.setNewInstance(mNodeList2);
            mNodeInfoAdapter2.notifyDataSetChanged();//刷新数据
        });

        // Drilling down: the chosen child is appended to the path, and the right list is then
        // replaced by that child's children; bean is read before the clear, which would otherwise
        // drop it.
        mNodeInfoAdapter2.setOnItemClickListener((adapter, view, position) -> {
            //子列表点击事件 先添加到父列表
            mNodeList.add(mNodeList2.get(position));
            mNodeInfoAdapter.notifyDataSetChanged();
            //根据子列表点击位置 获取子列表集合
            NodeInformation bean = mNodeList2.get(position);
            mNodeList2.clear();
            if (bean.getChildList() != null) {
                mNodeList2.addAll(bean.getChildList());
            }
            //刷新子列表数据
            mNodeInfoAdapter2.setNewInstance(mNodeList2);
            mNodeInfoAdapter2.notifyDataSetChanged();
        });
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; the adapters must
     * already exist because restoreDataContainer refreshes them.
     */
    @Subscribe
    public void onEvenGet(ArrayList<NodeInformation> llist) {
        LogUtils.eTag(TAG, "llist  " + llist.size());
        restoreDataContainer();
        // Sorts the event's list in place and keeps that same instance as tNodeList, so the
        // poster's list is reordered and gets child lists attached.
        sortList(llist);
        this.tNodeList = llist;
        delData();
        //初始化第一层数据，将第一个数据默认显示出来
        if (tNodeList.size() > 0) {
            // After sorting, the node with the smallest proxy node id becomes the path root; the
            // right list stays empty until it is clicked.
            mNodeList.add(tNodeList.get(0));
            mNodeInfoAdapter.setNewInstance(mNodeList);
            mNodeInfoAdapter.notifyDataSetChanged();
        }else{
            mNodeInfoAdapter.notifyDataSetChanged();
            mNodeInfoAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * 恢复缓存数据为初始状态
     */
    private void restoreDataContainer(){
        // Existing lists are cleared in place rather than replaced, so an adapter holding that
        // instance sees the empty state after the notify calls.
        if(tNodeList == null){
            tNodeList = new ArrayList<>();
        }else{
            tNodeList.clear();
        }
        if(pNodeList == null){
            pNodeList = new ArrayList<>();
        }else{
            pNodeList.clear();
        }
        if(mNodeList == null){
            mNodeList = new ArrayList<>();
        }else{
            mNodeList.clear();
        }
        if(mNodeList2 == null){
            mNodeList2 = new ArrayList<>();
        }else{
            mNodeList2.clear();
        }
        mNodeInfoAdapter.notifyDataSetChanged();
        mNodeInfoAdapter2.notifyDataSetChanged();
    }

    /**
     * 处理数据列表关系 (作参考)
     */
    private void delData() {
        // Maps a proxy node id to the ids of all nodes whose proxy id equals it; tNodeList must be
        // sorted by proxy id so equal ids are adjacent.
        Map<Integer, List<Integer>> map = new HashMap<>();//根据proxytag判断哪些数据下有哪些子数据
        List<Integer> listNodeList = new ArrayList<>();//节点数据

        //判断第n条数据的proxytag是否等于前n-1的数据的proxytag，等于 将n-1的头放进集合
        for (int w = 0; w < tNodeList.size(); w++) {
            if (w == 0) {
                Log.w(TAG, "0 -> CCCCCCCCCCCCO");
            } else {
                //假如第n条数据的proxytag等于前n-1的数据的proxytag  向集合中添加前n-1的头
                if (tNodeList.get(w).getProxyNodeId() == tNodeList.get(w - 1).getProxyNodeId()) {
                    listNodeList.add(tNodeList.get(w - 1).getNodeId());
                    // The last node is never the w-1 of a later pass, so its id is added here to
                    // close the final run.
                    if (w == tNodeList.size() - 1) { //列表末尾时
                        listNodeList.add(tNodeList.get(w).getNodeId());
                        List<Integer> nlist = new ArrayList<>(listNodeList); //相当于新的集合
                        map.put(tNodeList.get(w - 1).getProxyNodeId(), nlist);//所有集合存到map
                    }
                } else {
                    listNodeList.add(tNodeList.get(w - 1).getNodeId());
                    // Copied because listNodeList is cleared next and reused for the following
                    // run.
                    List<Integer> nlist = new ArrayList<>(listNodeList);
                    map.put(tNodeList.get(w - 1).getProxyNodeId(), nlist);
                    listNodeList.clear();

                    if (w == tNodeList.size() - 1) {//列表末尾时
                        listNodeList.add(tNodeList.get(w).getNodeId());
                        List<Integer> nlist2 = new ArrayList<>(listNodeList);
                        map.put(tNodeList.get(w).getProxyNodeId(), nlist2);
                    }
                }
                TimeUtil.sleep(1);
            }
        }
        LogUtils.eTag(TAG, "map " + map.toString());
        // Every node whose id is a key gets that group as children, resolved back to objects by
        // findNode; in the example A gets [B, C] and B gets [D].
        for (int i = 0; i < tNodeList.size(); i++) {
            for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
                if (tNodeList.get(i).getNodeId() == entry.getKey()) {
                    //获取子节点数据与集合并初始化（根据子ID获取实体）
                    ArrayList<NodeInformation> clist = new ArrayList<>();
                    for (int c = 0; c < entry.getValue().size(); c++) {
                        NodeInformation childNodeBean = findNode(entry.getValue().get(c));
                        // Ids with no matching node in tNodeList are skipped.
                        if (null != childNodeBean) {
                            clist.add(childNodeBean);
                            TimeUtil.sleep(1);
                        }
                    }
                    tNodeList.get(i).setChildList(clist);
                    pNodeList.add(tNodeList.get(i));
                }
                TimeUtil.sleep(1);
            }
            TimeUtil.sleep(1);
        }
        //排序
        sortList(pNodeList);
    }

    /**
     * Linear search returning the first node with this id, or null when none matches.
     */
    private NodeInformation findNode(int childID) {
        for (int i = 0; i < tNodeList.size(); i++) {
            if (tNodeList.get(i).getNodeId() == childID) {
                return tNodeList.get(i);
            }
        }
        return null;
    }

    private void sortList(ArrayList<NodeInformation> list) {
        // Ascending by proxy node id; Collections.sort is stable, so nodes with equal ids keep
        // their incoming order.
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
