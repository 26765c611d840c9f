// Stand-in for the account SDK (com.veldatia.common): the body of a reply that carries no data.
package com.veldatia.common.model;

public class Message extends BaseNetData {
}
