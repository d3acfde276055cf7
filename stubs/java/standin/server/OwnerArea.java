/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * owner users (ApiOwner 1300-1302): the owners who registered the account's owner plates, and
 * their plates.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

public class OwnerArea extends Area {

	public OwnerArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/owners/get_user_list", this::userList);
		server.route("api/owners/get_plate_list", this::plateList);
		server.route("api/owners/unregister_owner_plate", this::unregister);
	}

	/** OwnersData {status, owners:[{id, type, name, mail, regist_date}]} */
	private Object userList(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<Json> owners = new ArrayList<>();
		for (State.Owner owner : state.owners) {
			if (owner.accountId == req.user.id) {
				owners.add(new Json()
						.with("id", owner.id)
						.with("type", owner.type)
						.with("name", owner.name)
						.with("mail", owner.mail)
						.with("regist_date", State.date(owner.registDate)));
			}
		}
		return ok().with("owners", owners);
	}

	/** owner_id. OwnersData {status, tags:[{id, name, tag}]} */
	private Object plateList(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Owner owner = owner(req);
		if (owner == null) {
			return answer(NOT_FOUND, "The owner does not exist.");
		}
		List<Json> tags = new ArrayList<>();
		for (int id : owner.plateIds) {
			State.Plate plate = state.plate(id);
			tags.add(new Json().with("id", plate.id).with("name", plate.name).with("tag", plate.tag));
		}
		return ok().with("tags", tags);
	}

	/** owner_id, tag_id: the plate is no longer the owner's */
	private Object unregister(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Owner owner = owner(req);
		if (owner == null || !owner.plateIds.remove(Integer.valueOf(toInt(req.get("tag_id"))))) {
			return answer(NOT_FOUND, "The owner plate does not exist.");
		}
		return ok();
	}

	/** The logged-in account's owner of owner_id */
	private State.Owner owner(Req req) {
		int id = toInt(req.get("owner_id"));
		for (State.Owner owner : state.owners) {
			if (owner.id == id && owner.accountId == req.user.id) {
				return owner;
			}
		}
		return null;
	}
}
