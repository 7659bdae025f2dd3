package za.co.rallator.renvivo.dto;

/**
 * The server's answer to a scheduled recharge, attached to its Schedule. Nothing reads its
 * content.
 */
public class RechargeScheduleResponse {
}
