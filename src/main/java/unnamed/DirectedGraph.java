/*
 * A directed graph stored as an adjacency map from each node to the list of nodes it points to.
 * The graph offers a depth-first topological sort that places every node after all nodes reachable
 * from it. Nodes must be added before any edge that uses them, and edge lists are created lazily
 * from a small pool that clear() refills. topologicalSort reuses the sortedResult and visited
 * fields, so each call overwrites the list returned by the previous one, and calls must not run
 * concurrently.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 有向图
 */
public final class DirectedGraph<T> {

    // 列表池
    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    // 邻接表
    public final SimpleArrayMap<T, ArrayList<T>> adjacency = new SimpleArrayMap<>();
    // 排序结果
    public final ArrayList<T> sortedResult = new ArrayList<>();
    // 访问过的节点
    public final HashSet<T> visited = new HashSet<>();

    public void addNode(T node) {
        // A node without outgoing edges maps to null, not to an empty list. Re-adding an existing
        // node keeps its edges.
        if (!adjacency.containsKey(node)) {
            adjacency.put(node, null);
        }
    }

    public boolean contains(T node) {
        return adjacency.containsKey(node);
    }

    public List<T> getEdges(T node) {
        // Returns null both for an unknown node and for a node with no edges. Otherwise it returns
        // the stored list itself.
        return adjacency.get(node);
    }

    public List<T> getIncomingNodes(T node) {
        // Scans every edge list and returns null, not an empty list, when no node points at the
        // given node.
        int size = adjacency.size();
        ArrayList<T> arrayList = null;
        for (int i = 0; i < size; i++) {
            List<T> list = adjacency.valueAt(i);
            if (list != null && list.contains(node)) {
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                arrayList.add(adjacency.keyAt(i));
            }
        }
        return arrayList;
    }

    public boolean hasIncoming(T node) {
        int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            List<T> list = adjacency.valueAt(i);
            if (list != null && list.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.acquire();
        // The pool holds at most 10 lists. When the pool is empty, a new list is allocated.
        return list == null ? new ArrayList<T>() : list;
    }

    public final void recycleList(ArrayList<T> list) {
        // The list is cleared before release so that a reused list starts empty.
        list.clear();
        listPool.release(list);
    }

    public void addEdge(T node, T e) {
        // Both endpoints must already be nodes. Duplicates are kept, so adding A→B twice lists B
        // twice.
        if (!adjacency.containsKey(node) || !adjacency.containsKey(e)) {
            throw new IllegalArgumentException("All nodes must be present in the graph " +
                    "before being added as an edge");
        }
        ArrayList<T> edges = adjacency.get(node);
        if (edges == null) {
            edges = obtainList();
            adjacency.put(node, edges);
        }
        edges.add(e);
    }

    public void clear() {
        int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            ArrayList<T> edges = adjacency.valueAt(i);
            if (edges != null) {
                recycleList(edges);
            }
        }
        // Edge lists go back to the pool before the map is emptied, and all nodes are removed as
        // well.
        adjacency.clear();
    }

    public ArrayList<T> topologicalSort() {
        sortedResult.clear();
        visited.clear();
        int size = adjacency.size();
        for (int i = 0; i < size; i++) {
            // A DFS starts from every key. Nodes already placed return at once, so each node
            // appears in the result exactly once.
            dfs(adjacency.keyAt(i), sortedResult, visited);
        }
        return sortedResult;
    }

    /**
     * 深度优先搜索
     */
    public final void dfs(T node, ArrayList<T> result, HashSet<T> visited) {
        if (result.contains(node)) {
            return;
        }
        // visited holds only the nodes on the current recursion path, so meeting one again means a
        // cycle such as A→B→A.
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);

        ArrayList<T> edges = adjacency.get(node);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                T edge = edges.get(i);
                dfs(edge, result, visited);
            }
        }
        // The node is removed from visited after its children so that a later path can reach it
        // without a false cycle report. For edges A→B and B→C the result is C, B, A.
        visited.remove(node);
        result.add(node);
    }
}
