package mail139.umcsdk.account;

import java.io.Serializable;

/**
 * A signed-in account, as the account callbacks hand it on.
 */
public class SsoAccount implements Serializable {
}
