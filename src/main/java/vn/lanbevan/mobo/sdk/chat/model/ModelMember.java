package vn.lanbevan.mobo.sdk.chat.model;

/**
 * A room member from C_GET_GROUP_MEMBERS: a user in ModelFriend's shape, stored back as JSON with the keys
 * ModelFriend reads.
 */
public class ModelMember extends ModelFriend {
}
