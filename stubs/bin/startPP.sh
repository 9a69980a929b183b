#!/bin/sh
# Start script of the framework stand-in (PrireDex.PeakPerformance.Service.PeakPerformanceService in stubs/),
# the SHELL_PATH of a member: startPP.sh FID MID. The JVM runs in the foreground, so the agent sees it end.
# Its bus and database come from PP_BUS (AMQ, CSS, TIB), PP_SUBJECT, PP_DAEMON, PP_SERVICE, PP_NETWORK,
# PP_DB (empty: no heartbeat), PP_INTERVAL and PP_STATUS, with the shipped settings as defaults.
cd "$(dirname "$0")/../.." || exit 2
exec java -DFID=$1 -DMID=$2 -DOBSERVER_STATUS=${PP_STATUS:-STANDBY} -Xmx64m \
	-DPP_BUS=${PP_BUS:-AMQ} -DPP_SUBJECT=${PP_SUBJECT:-FW1.SERVER} -DPP_DAEMON=${PP_DAEMON:-tcp://127.0.0.1:61616} \
	-DPP_SERVICE=${PP_SERVICE:-7500} -DPP_NETWORK=${PP_NETWORK:-} -DPP_DB=${PP_DB-jdbc:hsqldb:hsql://127.0.0.1:9001/fmagent} \
	-DPP_INTERVAL=${PP_INTERVAL:-10} -cp "target/classes:target/lib/*" PrireDex.PeakPerformance.Service.PeakPerformanceService
