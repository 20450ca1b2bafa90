/*
 * Possible outcomes of sending a command, from unset to a correct XML reply.
 */
package dune.remoteControl.client.commandSender.commandResult.enums;

public enum  CommandResultType {
	uninitialized,
	cannotEncodeParameter,
	noNetwork,
	noSelectedDevice,
	noResponse,
	notXmlResponse,
	incorrectXmlResponse,
	correctXmlResponse
}
