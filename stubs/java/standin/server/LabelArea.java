/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * labels (ApiLabel 400-440): a tree per user and type (1 plates, 2 contents) that the plate and
 * content lists show level by level; add, rename, the labels of an item, putting items into a
 * label, reorder and move.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelArea extends Area {

	public LabelArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/label/add.php", this::add);
		server.route("api/label/get.php", this::get);
		server.route("api/label/edit.php", this::edit);
		server.route("api/label/batch_update.php", this::batchUpdate);
		server.route("api/label/sort.php", this::sort);
	}

	/**
	 * The list's labels (TagListData, ContentListData): the children of label (root when none or 0)
	 * as {id, label}, on the first page of a list without keyword
	 */
	static List<Json> children(State state, Req req, int type) {
		List<Json> labels = new ArrayList<>();
		if (toInt(req.get("offset")) <= 0 && blank(req.get("keyword"))) {
			for (State.Label label : state.children(req.user.id, type, Math.max(toInt(req.get("label")), 0))) {
				labels.add(new Json().with("id", label.id).with("label", label.label));
			}
		}
		return labels;
	}

	/** label_ids[] of an item: null when not sent, none for -1, else the ones that are the user's labels of the type */
	static List<Integer> labelIds(State state, Req req, int type) {
		List<String> ids = req.list("label_ids");
		if (ids.isEmpty()) {
			return null;
		}
		List<Integer> labels = new ArrayList<>();
		for (String id : ids) {
			State.Label label = state.label(toInt(id));
			if (label != null && label.userId == req.user.id && label.type == type && !labels.contains(label.id)) {
				labels.add(label.id);
			}
		}
		return labels;
	}

	private boolean mine(Req req, State.Label label, int type) {
		return label != null && label.userId == req.user.id && label.type == type;
	}

	/** True when a label other than except has the name */
	private static boolean exists(List<State.Label> labels, String name, State.Label except) {
		for (State.Label label : labels) {
			if (label != except && label.label.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static int nextSort(List<State.Label> siblings) {
		return siblings.isEmpty() ? 1 : siblings.get(siblings.size() - 1).sort + 1;
	}

	/** 400: type, pid, label. 4 when the name exists under the parent */
	private Object add(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		int type = toInt(req.get("type"));
		String name = req.get("label");
		if (type != 1 && type != 2 || blank(name)) {
			return answer(BAD_PARAMETER, "No type or label.");
		}
		int pid = Math.max(toInt(req.get("pid")), 0);
		if (pid != 0 && !mine(req, state.label(pid), type)) {
			return answer(NOT_FOUND, "The parent label does not exist.");
		}
		List<State.Label> siblings = state.children(req.user.id, type, pid);
		if (exists(siblings, name, null)) {
			return answer(4, "The label already exists.");
		}
		State.Label label = new State.Label();
		label.id = state.newId();
		label.userId = req.user.id;
		label.type = type;
		label.pid = pid;
		label.label = name;
		label.sort = nextSort(siblings);
		state.labels.add(label);
		return ok();
	}

	/** 410: type, id (plate or content). LabelGetData label_data [{id, label: names root to leaf}] */
	private Object get(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		int id = toInt(req.get("id"));
		List<Integer> ids = null;
		if ("1".equals(req.get("type"))) {
			State.Plate plate = state.plate(id);
			ids = plate == null || plate.userId != req.user.id ? null : plate.labelIds;
		} else if ("2".equals(req.get("type"))) {
			State.Content content = state.content(id);
			ids = content == null || content.userId != req.user.id ? null : content.labelIds;
		}
		if (ids == null) {
			return answer(NOT_FOUND, "The item does not exist.");
		}
		List<Json> data = new ArrayList<>();
		for (int labelId : ids) {
			List<String> path = new ArrayList<>();
			for (State.Label label = state.label(labelId); label != null; label = state.label(label.pid)) {
				path.add(label.label);
			}
			Collections.reverse(path);
			data.add(new Json().with("id", labelId).with("label", path));
		}
		return ok().with("label_data", data);
	}

	/** 420: id, label (type as sent is not needed). 4 when a sibling has the name */
	private Object edit(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Label label = state.label(toInt(req.get("id")));
		if (label == null || label.userId != req.user.id) {
			return answer(NOT_FOUND, "The label does not exist.");
		}
		String name = req.get("label");
		if (blank(name)) {
			return answer(BAD_PARAMETER, "No label.");
		}
		if (exists(state.children(req.user.id, label.type, label.pid), name, label)) {
			return answer(4, "The label already exists.");
		}
		label.label = name;
		return ok();
	}

	/** 430: label_id, ids[] (plates or contents, by the label's type): the items get the label */
	private Object batchUpdate(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Label label = state.label(toInt(req.get("label_id")));
		if (label == null || label.userId != req.user.id) {
			return answer(NOT_FOUND, "The label does not exist.");
		}
		List<List<Integer>> items = new ArrayList<>();
		for (String id : req.list("ids")) {
			State.Plate plate = label.type == 1 ? state.plate(toInt(id)) : null;
			State.Content content = label.type == 2 ? state.content(toInt(id)) : null;
			if (plate != null && plate.userId == req.user.id) {
				items.add(plate.labelIds);
			} else if (content != null && content.userId == req.user.id) {
				items.add(content.labelIds);
			} else {
				return answer(AUTHORITY, "An item is not the user's.");
			}
		}
		for (List<Integer> labelIds : items) {
			if (!labelIds.contains(label.id)) {
				labelIds.add(label.id);
			}
		}
		return ok();
	}

	/**
	 * 440: label_id, mode 1: after above_label_id (0 = first) among its siblings; mode 2: last under
	 * parent_label_id (0 = root), not under itself, 4 when the name exists there.
	 */
	private Object sort(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Label label = state.label(toInt(req.get("label_id")));
		if (label == null || label.userId != req.user.id) {
			return answer(NOT_FOUND, "The label does not exist.");
		}
		if ("2".equals(req.get("mode"))) {
			int parent = Math.max(toInt(req.get("parent_label_id")), 0);
			if (parent != 0 && !mine(req, state.label(parent), label.type)) {
				return answer(NOT_FOUND, "The parent label does not exist.");
			}
			for (State.Label p = state.label(parent); p != null; p = state.label(p.pid)) {
				if (p == label) {
					return answer(BAD_PARAMETER, "A label cannot move under itself.");
				}
			}
			List<State.Label> siblings = state.children(req.user.id, label.type, parent);
			if (exists(siblings, label.label, label)) {
				return answer(4, "The label already exists.");
			}
			siblings.remove(label);
			label.pid = parent;
			label.sort = nextSort(siblings);
		} else if ("1".equals(req.get("mode"))) {
			List<State.Label> siblings = state.children(req.user.id, label.type, label.pid);
			siblings.remove(label);
			int at = 0;
			for (int i = 0; i < siblings.size(); i++) {
				if (siblings.get(i).id == toInt(req.get("above_label_id"))) {
					at = i + 1;
				}
			}
			siblings.add(at, label);
			for (int i = 0; i < siblings.size(); i++) {
				siblings.get(i).sort = i + 1;
			}
		} else {
			return answer(BAD_PARAMETER, "mode is 1 or 2.");
		}
		return ok();
	}
}
