-- Local XMPP server for the app.copy tests (Debian's prosody), runnable as the current user:
--   prosody --config .ci/prosody.cfg.lua      (the tests start it this way when nothing listens on 5222)
-- Data, pid, log and the self-signed TLS certificate live in /tmp/eltero-prosody; accounts are made with
--   prosodyctl --config .ci/prosody.cfg.lua register USER messenger.example PASSWORD
-- c2s only, on 127.0.0.1:5222 with STARTTLS (the client's default mode); PLAIN login over TLS.
local dir = "/tmp/eltero-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix", "lastactivity" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = true
certificates = dir
ssl = { certificate = dir .. "/cert.pem", key = dir .. "/key.pem" }

-- the app's domains: accounts, roster and chat JIDs (number@messenger.example), group rooms (groupID@chat.messenger.example)
VirtualHost "messenger.example"
Component "chat.messenger.example" "muc"
