/*
 * Maps each command name to the integer passed to ioctl; one command is defined.
 */
package sdk.security.net.command

/** HTProtect.ioctl 的命令 */
enum class HTProtectCommand(val value: Int) {
    Cmd_SetConfigData(1),
}
