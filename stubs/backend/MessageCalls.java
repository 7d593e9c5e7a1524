/*
 * Part of the backend stand-in (see BackendServer): the student message calls (class notices, campus bulletins, course messages, parents' meetings, school council, system messages, receipts, read marks, unread counts).
 */
package backend;

class MessageCalls {

    static void register(final BackendServer s) {
    }
}
