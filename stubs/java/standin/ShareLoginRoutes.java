/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. The paths of the shared login, the token update and the web ticket,
 * answered from the logins the stand-in has seen (AccountBook notes the SDK client, and so the
 * device, each login token went to):
 * - /interfaces/shareLogin/queryLoginInfo.do: a ticket for each account with a live token on the
 *   asking device (RSSOTickets: message = AES(SDK key) of a JSON list of SSOTicket).
 * - /interfaces/shareLogin/exchageToken.do: a ticket of that list, used once, for a new token of
 *   its account (RExchangeToken: message = AES of {"username","token"}).
 * - /interfaces/shareLogin/up.do: 202 when the token was issued to the asking SDK client (no
 *   update needed), else 201 with a new token of its account for that client (RUpdateToken).
 * - /interfaces/mobileapp/exchangeTicketByMobToken.do: a web ticket for a live token
 *   (RToken2Ticket: {"retCode","retDesc","ticket": AES of the ticket}).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareLoginRoutes {

    public static final String TICKETS_PATH = "/interfaces/shareLogin/queryLoginInfo.do";
    public static final String EXCHANGE_PATH = "/interfaces/shareLogin/exchageToken.do";
    public static final String UPDATE_PATH = "/interfaces/shareLogin/up.do";
    public static final String WEB_TICKET_PATH = "/interfaces/mobileapp/exchangeTicketByMobToken.do";

    /** A ticket that is unknown or used already, or whose login ended. */
    public static final int CODE_TICKET_INVALID = 430;
    /** The token update's reply when the token needs no update. */
    public static final int CODE_NO_UPDATE = 202;
    /** RToken2Ticket's success code. */
    public static final int CODE_WEB_TICKET = 200;

    private static final Map<SignInStandIn, ShareLoginRoutes> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<SignInStandIn, ShareLoginRoutes>());

    private final AccountBook accounts;
    /** Shared login tickets: ticket to token, and the ticket given for each token. */
    private final Map<String, String> tokenOfTicket = new ConcurrentHashMap<String, String>();
    private final Map<String, String> ticketOfToken = new ConcurrentHashMap<String, String>();
    /** Web tickets: ticket to the session it was issued for. */
    private final Map<String, AccountBook.Session> webTickets = new ConcurrentHashMap<String, AccountBook.Session>();

    private ShareLoginRoutes(SignInStandIn service) {
        this.accounts = service.accounts();
    }

    public static void install(SignInStandIn s) {
        ShareLoginRoutes routes = new ShareLoginRoutes(s);
        INSTANCES.put(s, routes);
        s.route(TICKETS_PATH, SignInStandIn.ReplyForm.JSON, routes::tickets);
        s.route(EXCHANGE_PATH, SignInStandIn.ReplyForm.JSON, routes::exchangeToken);
        s.route(UPDATE_PATH, SignInStandIn.ReplyForm.JSON, routes::updateToken);
        s.route(WEB_TICKET_PATH, SignInStandIn.ReplyForm.JSON, routes::webTicket);
    }

    /** The routes installed on that stand-in. */
    public static ShareLoginRoutes of(SignInStandIn s) {
        return INSTANCES.get(s);
    }

    /** The main account name a web ticket was issued for; null when the stand-in issued no such ticket. */
    public String accountOfWebTicket(String ticket) {
        AccountBook.Session session = ticket == null ? null : webTickets.get(ticket);
        return session == null ? null : session.account.ssn;
    }

    // ---- paths ----

    /** One ticket per account with a live token on the device, for its newest token. */
    private void tickets(StandInCall call) throws Exception {
        call.client();
        String uniqueId = call.requireParam("uniqueID");
        Map<String, AccountBook.Session> newest = new LinkedHashMap<String, AccountBook.Session>();
        for (AccountBook.Session session : accounts.sessionsOnDevice(uniqueId)) {
            AccountBook.Session kept = newest.get(session.account.ssn);
            if (kept == null || kept.verifiedAt < session.verifiedAt) {
                newest.put(session.account.ssn, session);
            }
        }
        List<String> items = new ArrayList<String>();
        for (AccountBook.Session session : newest.values()) {
            String ticket = ticketOfToken.computeIfAbsent(session.token, token -> {
                String t = StandInCrypto.randomHex(16);
                tokenOfTicket.put(t, token);
                return t;
            });
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ticket", ticket);
            item.put("username", session.account.ssn);
            item.put("product", session.product);
            items.add(StandInCall.toJson(item));
        }
        call.replyJson(SignInStandIn.CODE_OK, call.encrypt("[" + String.join(",", items) + "]"));
    }

    /** A ticket of the list, used once, for a new token of its account for the asking client. */
    private void exchangeToken(StandInCall call) throws Exception {
        SignInStandIn.SdkClient client = call.client();
        String token = tokenOfTicket.remove(call.requireParam("ticket"));
        AccountBook.Session shared = token == null ? null : accounts.session(token);
        if (token != null) {
            ticketOfToken.remove(token);
        }
        if (shared == null) {
            throw new StandInCall.Refusal(CODE_TICKET_INVALID, "ticket invalid");
        }
        AccountBook.Session session = accounts.issueToken(shared.account, shared.alias, client);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("username", session.account.ssn);
        data.put("token", session.token);
        call.replyJson(SignInStandIn.CODE_OK, call.encrypt(StandInCall.toJson(data)));
    }

    /** 202 for a token of the asking client; else a new token of the account for that client. */
    private void updateToken(StandInCall call) throws Exception {
        SignInStandIn.SdkClient client = call.client();
        String token = call.requireParam("token");
        AccountBook.Session session = accounts.session(token);
        if (session == null) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_TOKEN_INVALID, "token invalid");
        }
        SignInStandIn.SdkClient issuedTo = accounts.clientOf(token);
        if (issuedTo != null && issuedTo.id.equals(client.id)) {
            call.replyJson(CODE_NO_UPDATE, call.encrypt("token up to date"));
            return;
        }
        AccountBook.Session renewed = accounts.issueToken(session.account, session.alias, client);
        call.replyJson(SignInStandIn.CODE_OK,
                call.encrypt(StandInCall.toJson(Collections.singletonMap("token", renewed.token))));
    }

    /** A web ticket for a live token; RToken2Ticket reads retCode and retDesc, also when refused. */
    private void webTicket(StandInCall call) throws Exception {
        call.client();
        AccountBook.Session session = accounts.session(call.requireParam("token"));
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        if (session == null) {
            extra.put("retCode", SignInStandIn.CODE_TOKEN_INVALID);
            extra.put("retDesc", "token invalid");
            call.replyJson(SignInStandIn.CODE_TOKEN_INVALID, "token invalid", extra);
            return;
        }
        String ticket = StandInCrypto.randomHex(16);
        webTickets.put(ticket, session);
        extra.put("retCode", CODE_WEB_TICKET);
        extra.put("retDesc", "ticket issued");
        extra.put("ticket", call.encrypt(ticket));
        call.replyJson(CODE_WEB_TICKET, "ticket issued", extra);
    }
}
